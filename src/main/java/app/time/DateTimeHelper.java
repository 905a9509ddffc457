package app.time;

import java.time.Month;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.date.CalendarDay;

/**
 * An instant seen in one time zone. Immutable: every change returns a new value. Built on
 * Calendar so that it works below API 26 too (only {@link #getMonth()} needs java.time); weeks
 * start on Monday (day 1) and end on Sunday (day 7).
 */
public final class DateTimeHelper {

    private final long millis;
    private final TimeZone zone;

    private DateTimeHelper(long millis, TimeZone zone) {
        this.millis = millis;
        this.zone = zone;
    }

    /** The current time in the device's default zone. */
    public static DateTimeHelper now() {
        return now(ClockKind.DEFAULT);
    }

    public static DateTimeHelper now(ClockKind kind) {
        return new DateTimeHelper(System.currentTimeMillis(), kind.timeZone());
    }

    private Calendar calendar() {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private DateTimeHelper add(int field, int amount) {
        Calendar calendar = calendar();
        calendar.add(field, amount);
        return new DateTimeHelper(calendar.getTimeInMillis(), zone);
    }

    private DateTimeHelper set(int field, int value) {
        Calendar calendar = calendar();
        calendar.set(field, value);
        return new DateTimeHelper(calendar.getTimeInMillis(), zone);
    }

    /** The same time of day, the given number of days later (earlier when negative). */
    public DateTimeHelper offsetDays(int days) {
        return add(Calendar.DATE, days);
    }

    /** The same day of month (or the month's last day) the given number of months later. */
    public DateTimeHelper offsetMonths(int months) {
        return add(Calendar.MONTH, months);
    }

    /** The calendar day the given number of days from this one. */
    public CalendarDay withDayOffset(int days) {
        Calendar calendar = offsetDays(days).calendar();
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.getTimeInMillis());
    }

    /** The given day (1 = Monday ... 7 = Sunday) of this Monday-to-Sunday week, same time of day. */
    public DateTimeHelper withDayOfWeek(int dayOfWeek) {
        int current = (calendar().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return offsetDays(dayOfWeek - current);
    }

    public DateTimeHelper withHourOfDay(int hour) {
        return set(Calendar.HOUR_OF_DAY, hour);
    }

    public DateTimeHelper withMinuteOfHour(int minute) {
        return set(Calendar.MINUTE, minute);
    }

    /** Milliseconds since 1970-01-01T00:00Z. */
    public long getMillis() {
        return millis;
    }

    public int getYear() {
        return calendar().get(Calendar.YEAR);
    }

    public Month getMonth() {
        return Month.of(calendar().get(Calendar.MONTH) + 1);
    }

    public int getDayOfMonth() {
        return calendar().get(Calendar.DAY_OF_MONTH);
    }

    /** The weekday's full name, e.g. "Wednesday". */
    public String dayOfWeekText(Locale locale) {
        return calendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
    }

    /** The month's full name, e.g. "June". */
    public String monthText(Locale locale) {
        return calendar().getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
    }
}
