/*
 * Outcome of a heartbeat check; each value carries a fixed int code exposed by getCode.
 */
package app.heartbeat;

public enum HeartBeatResult {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeatResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
