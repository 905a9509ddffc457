// Part of the Google Fit stand-in (play-services-fitness is not served): the device's own record
// of step and distance samples, which the phone's sensors would fill. The start command and tests
// record samples here; HistoryClient answers reads from them.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public final class FitnessDevice {
    /** One recorded sample: a value of a delta type over [startMillis, endMillis). */
    static final class Sample {
        final DataType dataType;
        final long startMillis;
        final long endMillis;
        final Number value;

        Sample(DataType dataType, long startMillis, long endMillis, Number value) {
            this.dataType = dataType;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.value = value;
        }
    }

    private static final List<Sample> samples = new ArrayList<>();

    private FitnessDevice() {
    }

    public static synchronized void recordSteps(long startMillis, long endMillis, int steps) {
        record(DataType.TYPE_STEP_COUNT_DELTA, startMillis, endMillis, steps);
    }

    public static synchronized void recordDistance(long startMillis, long endMillis, float meters) {
        record(DataType.TYPE_DISTANCE_DELTA, startMillis, endMillis, meters);
    }

    public static synchronized void clear() {
        samples.clear();
    }

    private static void record(DataType dataType, long startMillis, long endMillis, Number value) {
        if (endMillis < startMillis) {
            throw new IllegalArgumentException("end before start");
        }
        samples.add(new Sample(dataType, startMillis, endMillis, value));
    }

    /** The samples of a type that start inside [fromMillis, toMillis). */
    static synchronized List<Sample> samples(DataType dataType, long fromMillis, long toMillis) {
        List<Sample> found = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample.dataType == dataType && sample.startMillis >= fromMillis && sample.startMillis < toMillis) {
                found.add(sample);
            }
        }
        return found;
    }
}
