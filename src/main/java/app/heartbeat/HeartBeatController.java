/*
 * Decides on each call whether a daily heartbeat is due for one SDK name, for the global key, or
 * for both. checkHeartBeat reads the clock once and passes the same time to both storage checks.
 * Each check records that time when it returns true, so a second call within a day for the same
 * name returns NONE.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class HeartBeatController implements HeartBeatChecker {
    private HeartBeatStorage storage;

    HeartBeatController(Context context) {
        this.storage = HeartBeatStorage.getInstance(context);
    }

    public static Component component() {
        return Component.builder(HeartBeatChecker.class)
                .add(Dependency.required(Context.class))
                .factory(HeartBeatComponentFactory.getComponent())
                .build();
    }

    @Override
    public HeartBeatResult checkHeartBeat(String firebaseSDKName) {
        long time = System.currentTimeMillis();
        boolean isSdkHeartBeat = storage.tryRecord(firebaseSDKName, time);
        boolean isGlobalHeartBeat = storage.isGlobalDue(time);

        if (isSdkHeartBeat && isGlobalHeartBeat) return HeartBeatResult.COMBINED;
        if (isGlobalHeartBeat) return HeartBeatResult.GLOBAL;
        if (isSdkHeartBeat) return HeartBeatResult.SDK;
        return HeartBeatResult.NONE;
    }

}
