/*
 * Checks, under the US and France default locales, the ISO date strings the leaderboard gives for
 * the current week and the week before: the week starts on the locale's first day, ends six days
 * later and holds today, and offset -1 is exactly one week earlier.
 */
package ui;

import static org.junit.Assert.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.LeaderboardFragment;

/**
 * The weekly leaderboard's date range: a week starts on the locale's first day and ends six days
 * later, and the offset moves it by whole weeks.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardWeekLabelTest {
    /**
     * Taken when JUnit creates the test instance and put back after each test, so the default
     * locale that assertWeek changes doesn't carry into other tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void weekRunsFromTheLocalesFirstDayForSevenDaysAndShiftsByWholeWeeks() {
        assertWeek(Locale.US, DayOfWeek.SUNDAY);
        assertWeek(Locale.FRANCE, DayOfWeek.MONDAY);
    }

    private void assertWeek(Locale locale, DayOfWeek firstDay) {
        Locale.setDefault(locale);
        LeaderboardFragment leaderboard = LeaderboardFragment.getInstance();

        LocalDate start = LocalDate.parse(leaderboard.weekStartDate(0));
        LocalDate end = LocalDate.parse(leaderboard.weekEndDate(0));
        LocalDate today = LocalDate.now();
        assertEquals(firstDay, start.getDayOfWeek());
        // The end day counts as part of the week: a US week runs Sunday to Saturday, which is 6
        // days between.
        assertEquals(6, ChronoUnit.DAYS.between(start, end));
        assertEquals(true, !today.isBefore(start) && !today.isAfter(end));

        assertEquals(start.minusWeeks(1), LocalDate.parse(leaderboard.weekStartDate(-1)));
        assertEquals(end.minusWeeks(1), LocalDate.parse(leaderboard.weekEndDate(-1)));
    }
}
