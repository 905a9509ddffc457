package app.date;

/** One calendar day: year, month (1 to 12), day of month, and the instant it was taken from. */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;
    private final long millis;

    public CalendarDay(int year, int month, int day, long millis) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.millis = millis;
    }

    public int getYear() {
        return year;
    }

    /** 1 for January. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public long getMillis() {
        return millis;
    }
}
