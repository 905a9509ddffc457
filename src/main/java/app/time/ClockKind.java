package app.time;

import java.util.TimeZone;

/** Time zone in which {@link DateTimeHelper#now(ClockKind)} reads the clock. */
public enum ClockKind {
    UTC,
    /** The device's default zone at the time of the call. */
    DEFAULT;

    TimeZone timeZone() {
        return this == UTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
    }
}
