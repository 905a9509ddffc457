package app.fragments;

import x5.f_2;
import y4.a_2;

/**
 * Writes the computed total into results[0], which the caller can read after this returns, then
 * starts the task for key.
 */
class ValueResultCallback implements f_2 {

    final LeaderboardFragment2 owner;
    final float[] results;
    final String key;

    ValueResultCallback(LeaderboardFragment2 owner, float[] results, String key) {

        this.owner = owner;
        this.results = results;
        this.key = key;
    }

    @Override
    public void a(Object obj) {
        storeResult((a_2) obj);
    }

    public void storeResult(a_2 steps) {
        results[0] = owner.totalSteps(steps);
        // The int cast drops the fraction, so 1234.9 is passed as 1234.
        owner.startTask(key, (int) results[0]);

    }
}
