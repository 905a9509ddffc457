/*
 * Number that keeps the original numeric text and parses it again on every conversion call, so no
 * precision is lost until a caller picks a target type.
 */
package app.exclusion;

import java.math.BigDecimal;

public final class LazyNumber extends Number {
    private final String value;

    public LazyNumber(String value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    /**
     * Equality and hash both come from the text, so "1.0" and "1" are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof LazyNumber) {
            LazyNumber that = (LazyNumber) other;
            String ownValue = this.value;
            String otherValue = that.value;
            if (ownValue == otherValue || ownValue.equals(otherValue)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    /**
     * Falls back by width: "3000000000" overflows int, parses as a long and narrows to
     * -1294967296; "1.5" fails both and BigDecimal truncates it to 1.
     */
    @Override
    public int intValue() {
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException e1) {
                return (new BigDecimal(this.value)).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        // A text such as "1e3" goes through BigDecimal and yields 1000; text that BigDecimal also
        // rejects throws NumberFormatException.
        try {
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            return (new BigDecimal(this.value)).longValue();
        }
    }

    @Override
    public String toString() {
        return this.value;
    }
}
