/*
 * Success callback for a fitness data read. It converts the response with owner.totalSteps and
 * writes the value into results[0], which the creator shares. It then starts the owner's task for
 * key with that value truncated to an int.
 */
package app.fragments;

import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;

class ValueResultCallback implements OnSuccessListener {

    final DailyFragment owner;
    final float[] results;
    final String key;

    ValueResultCallback(DailyFragment owner, float[] results, String key) {

        this.owner = owner;
        this.results = results;
        this.key = key;
    }

    @Override
    public void onSuccess(Object response) {
        storeResult((DataReadResponse) response);
    }

    public void storeResult(DataReadResponse steps) {
        results[0] = owner.totalSteps(steps);
        owner.startTask(key, (int) results[0]);

    }
}
