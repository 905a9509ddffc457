package app.heartbeat;

public enum HeartBeatResult {
    /**
     * The codes combine as bits: SDK 1 | GLOBAL 2 = COMBINED 3.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeatResult(int i) {
        this.code = i;
    }

    public int getCode() {
        return code;
    }

}
