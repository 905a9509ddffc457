// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataSet (play-services-fitness is
// not served): the data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    /** Adds a point of this set's type; used by the stand-in's history service. */
    public void add(long startMillis, long endMillis, Number value) {
        dataPoints.add(new DataPoint(dataType, startMillis, endMillis, value));
    }
}
