// Stand-in for Google Fit's com.google.android.gms.fitness.HistoryClient (play-services-fitness is
// not served): answers history reads from the samples kept by FitnessDevice, summing them per
// bucket of the requested length, or for today in readDailyTotal. A read needs the account to
// hold the read scope of the data type, else it fails like the service with status 5000.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HistoryClient {
    static final int NEEDS_OAUTH_PERMISSIONS = 5000;

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        for (DataSource source : request.getAggregatedDataSources()) {
            if (!canRead(source.getDataType())) {
                return Tasks.forException(consentMissing());
            }
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long bucketLength = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        List<DataSet> dataSets = new ArrayList<>();
        if (bucketLength > 0) {
            for (long from = start; from < end; from += bucketLength) {
                long to = Math.min(from + bucketLength, end);
                List<DataSet> bucketSets = new ArrayList<>();
                for (DataSource source : request.getAggregatedDataSources()) {
                    bucketSets.add(total(source.getDataType(), from, to));
                }
                buckets.add(new Bucket(from, to, bucketSets));
            }
        } else {
            for (DataSource source : request.getAggregatedDataSources()) {
                dataSets.add(total(source.getDataType(), start, end));
            }
        }
        return Tasks.forResult(new DataReadResponse(buckets, dataSets));
    }

    /** The total of a delta type from local midnight until now. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        if (!canRead(dataType)) {
            return Tasks.forException(consentMissing());
        }
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return Tasks.forResult(total(dataType, midnight.getTimeInMillis(), now + 1));
    }

    private boolean canRead(DataType dataType) {
        return account != null && account.getGrantedScopes().contains(new Scope(dataType.getScope(FitnessOptions.ACCESS_READ)));
    }

    private static ApiException consentMissing() {
        return new ApiException(new Status(NEEDS_OAUTH_PERMISSIONS, "Application needs OAuth consent from the user"));
    }

    /** One data point with the sum of the samples in [from, to), or an empty set when none. */
    private static DataSet total(DataType dataType, long from, long to) {
        DataSet dataSet = new DataSet(dataType);
        List<FitnessDevice.Sample> samples = FitnessDevice.samples(dataType, from, to);
        if (samples.isEmpty()) {
            return dataSet;
        }
        boolean isInt = dataType.getFields().get(0).getFormat() == Field.FORMAT_INT32;
        long intSum = 0;
        float floatSum = 0f;
        for (FitnessDevice.Sample sample : samples) {
            intSum += sample.value.longValue();
            floatSum += sample.value.floatValue();
        }
        dataSet.add(from, to, isInt ? (Number) (int) intSum : (Number) floatSum);
        return dataSet;
    }
}
