// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataPoint (play-services-fitness is
// not served): one value of a data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    /**
     * Only one value is kept, in the format of the type's first field, while the library keeps one
     * value for each field of the type.
     */
    private final Value value;

    DataPoint(DataType dataType, long startMillis, long endMillis, Number value) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.value = new Value(dataType.getFields().get(0).getFormat(), value);
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        if (!dataType.getFields().contains(field)) {
            throw new IllegalArgumentException(field + " not a field of " + dataType);
        }
        return value;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}
