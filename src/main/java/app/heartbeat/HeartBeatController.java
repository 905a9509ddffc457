package app.heartbeat;

import android.content.Context;

import q7.e_2;
import q7.u_2;

public class HeartBeatController implements HeartBeatChecker {
    private HeartBeatStorage storage;

    HeartBeatController(Context context) {
        this.storage = HeartBeatStorage.getInstance(context);
    }

    /**
     * Registers HeartBeatChecker with a Context dependency and builds instances through
     * HeartBeatComponentFactory.
     */
    public static e_2 component() {
        return e_2.a(HeartBeatChecker.class)
                .b(u_2.f(Context.class))
                .f(HeartBeatComponentFactory.getComponent())
                .d();
    }

    @Override
    public HeartBeatResult checkHeartBeat(String firebaseSDKName) {
        // One timestamp feeds both checks, so when both are due the SDK and global records get the
        // same value.
        long time = System.currentTimeMillis();
        // Both calls always run and both may write. They use separate keys, so their order does
        // not change the result.
        boolean isSdkHeartBeat = storage.tryRecord(firebaseSDKName, time);
        boolean isGlobalHeartBeat = storage.isGlobalDue(time);

        if (isSdkHeartBeat && isGlobalHeartBeat) return HeartBeatResult.COMBINED;
        if (isGlobalHeartBeat) return HeartBeatResult.GLOBAL;
        if (isSdkHeartBeat) return HeartBeatResult.SDK;
        return HeartBeatResult.NONE;
    }

}
