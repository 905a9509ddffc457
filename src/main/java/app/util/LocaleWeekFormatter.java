package app.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

/**
 * Bounds of the current week, which starts on the locale's first day of the week (Sunday in the
 * US, Monday in most of Europe), with dates written as "yyyy-MM-dd". Needs API 26.
 */
public class LocaleWeekFormatter {

    private final LocalDate weekStart;

    public LocaleWeekFormatter(Locale locale) {
        weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(WeekFields.of(locale).getFirstDayOfWeek()));
    }

    public LocalDate getWeekStart() {
        return weekStart;
    }

    public LocalDate getWeekEnd() {
        return weekStart.plusDays(6);
    }

    public static String format(LocalDate date) {
        return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
