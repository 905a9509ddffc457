package app.heartbeat;

/** Tells which heart beats (SDK, global, both or none) are due for an SDK name. */
public interface HeartBeatChecker {
    HeartBeatResult checkHeartBeat(String sdkName);
}
