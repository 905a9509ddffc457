// Stand-in for Google Fit's com.google.android.gms.fitness.data.Value (play-services-fitness is
// not served): one field value, read in the format its field declares.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private final Number number;

    Value(int format, Number number) {
        this.format = format;
        this.number = number;
    }

    /** Like the library, an int read of a float value is refused. */
    public int asInt() {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return number.intValue();
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return number.floatValue();
    }

    @Override
    public String toString() {
        return String.valueOf(number);
    }
}
