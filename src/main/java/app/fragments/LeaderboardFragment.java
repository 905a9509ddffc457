/*
 * Hosts daily, weekly and monthly leaderboard tabs in a ViewPager. Previous and next arrows move a
 * shared period offset, and a label shows the selected day, week range or month. An arrow click
 * checks isAtEarliestPeriod or isAtLatestPeriod, changes dayOffset in onArrowClicked, rewrites the
 * label and asks the matching tab fragment to refresh. dayOffset, the pager and the singleton are
 * static, and onCreate resets dayOffset and consentAccepted. Consent API replies store the consent
 * flag and the join date in secure preferences, and the join date then limits how far back the
 * arrows can go.
 */
package app.fragments;

import okhttp3.Response;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentChecker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.LocaleWeekFormatter;
import app.util.SecurePrefs;
import app.time.DateTimeHelper;
import callbacks.ApiCallback;
import androidx.core.content.ContextCompat;

public class LeaderboardFragment extends AppRaterFragment implements ApiCallback, View.OnClickListener {
    private String screenName;
    private ReportPagerAdapter pagerAdapter;
    private TabLayout tabs;
    ImageView previousButton, nextButton;
    TextView dateTimeLabel;
    /**
     * Number of periods away from the current one, in the selected tab's unit of days, weeks or
     * months; negative values are the past. It is static and exposed through getDayOffset.
     */
    static int dayOffset = 0;
    /**
     * Static and reset to false in onCreate; handed to the pager adapter and to the tab fragments'
     * getInstance calls.
     */
    public static boolean consentAccepted = false;
    /**
     * Stored under wellnessConsent when responses 63 and 65 succeed.
     */
    private boolean consentGiven = false;
    /**
     * previousPage and selectedTab are tab indices: 0 daily, 1 weekly, 2 monthly, matching the
     * custom views set in onCreateView.
     */
    int previousPage = 0;
    int selectedTab = 0;
    private ConsentChecker consentResponse;

    /**
     * Static, so it outlives a single view and is handed to the tab fragments' getInstance calls.
     */
    static ViewPager pager;
    private static LeaderboardFragment instance;

    public LeaderboardFragment() {

    }

    public static int getDayOffset() {
        return dayOffset;
    }

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static LeaderboardFragment getInstance() {
        try {
            if (instance == null) {
                instance = new LeaderboardFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Shows the label for the selected tab's period and hides the bottom navigation. A
     * failure, such as a host that is not a BaseActivity, is only printed.
     */
    private void updateDateLabel() {
        try {
            screenName = "wellness";
            if (selectedTab == 1) {
                dateTimeLabel.setText(weekRangeLabel(dayOffset));
            } else if (selectedTab == 2) {
                dateTimeLabel.setText(monthLabel(dayOffset));
            } else {
                dateTimeLabel.setText(dayLabel(dayOffset));
            }
            applyToolbarStyle(screenName, false, true, false, false, true,
                    ContextCompat.getDrawable(requireActivity(), R.color.lighter_grey));
            ((BaseActivity) getActivity()).setBottomNavVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Reports a switch between the leaderboard tabs.
    final void logTabChange() {
        try {
            if (pager != null && pager.getAdapter() != null) {
                // Titles are looked up for previousPage and selectedTab, so both must be current
                // before this runs. A null title throws and the exception is only printed.
                CharSequence previousTitle = pager.getAdapter().getPageTitle(previousPage);
                CharSequence selectedTitle = pager.getAdapter().getPageTitle(selectedTab);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AnalyticsEvents.logNavigateWithScreenId(getActivity(), "wellness", selectedTitle.toString(),
                            previousTitle.toString(), "ButtonClick", AppRaterFragment.getResumeElapsedMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each create starts at today's period on the daily tab, unless the arguments name a page.
        previousPage = 0;
        selectedTab = 0;
        dayOffset = 0;
        consentAccepted = false;
        if (getArguments() != null) {
            // previousPage gets 0 here, because selectedTab was just reset.
            previousPage = selectedTab;
            selectedTab = getArguments().getInt("page_indicator_pos", 0);
        }
        // The static pager may still hold a pager from an earlier view; it is moved to the
        // requested tab before the new view exists.
        if (pager != null) {
            pager.setCurrentItem(selectedTab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_leaderboard,
                container, false);
        ConstraintLayout layoutReports = viewRoot.findViewById(R.id.view_pager_parent);
        pager = viewRoot.findViewById(R.id.container_main);
        tabs = viewRoot.findViewById(R.id.tabs2);
        dateTimeLabel = viewRoot.findViewById(R.id.date_time_tv);
        previousButton = viewRoot.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(this);
        previousButton.setVisibility(View.VISIBLE);
        nextButton = viewRoot.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);
        // The adapter receives consentAccepted as it stands at this point.
        pagerAdapter = new ReportPagerAdapter(
                requireActivity(),
                consentAccepted,
                getChildFragmentManager()
        );
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);

        // Tabs 0, 1 and 2 get the daily, weekly and monthly layouts. requireNonNull fails at once
        // if the adapter gives fewer than three tabs.
        Objects.requireNonNull(tabs.getTabAt(0)).setCustomView(R.layout.layout_daily);
        Objects.requireNonNull(tabs.getTabAt(1)).setCustomView(R.layout.layout_weekly);
        Objects.requireNonNull(tabs.getTabAt(2)).setCustomView(R.layout.layout_monthly);
        pager.setCurrentItem(selectedTab);
        // The listener is added after setCurrentItem, so the initial selection is not reported to
        // it.
        pager.addOnPageChangeListener(new TabPageChangeListener(this));
        return viewRoot;
    }

    @Override
    public void onClick(View v) {
        // The opposite arrow's state is computed after this step moves the offset. For example,
        // on the daily tab at offset 0, pressing previous moves the offset to -1 and then enables
        // next.
        if (v.getId() == R.id.previous_btn) {
            // A true result from isAtEarliestPeriod means a step back is allowed.
            if (isAtEarliestPeriod()) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(), "ButtonClick", "leftArrow", "InScreenUIOptions", "LeaderBoard");
                onArrowClicked(v);
                previousButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
            }
            // A true result from isAtLatestPeriod means a step forward is allowed; it is checked
            // against the offset after the move.
            if (isAtLatestPeriod()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (v.getId() == R.id.next_btn) {
            if (isAtLatestPeriod()) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(), "ButtonClick", "rightArrow", "InScreenUIOptions", "LeaderBoard");
                onArrowClicked(v);
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
            if (isAtEarliestPeriod()) {
                previousButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
            }
        }
    }

    /**
     * Moves dayOffset by one unit of the selected tab, rewrites the label and refreshes that tab's
     * fragment. The daily tab uses refreshData and the others use refresh. Example: on the monthly
     * tab at offset 0, next moves the offset to 1 and the label shows next month.
     */
    private void onArrowClicked(View v) {
        if (v.getId() == R.id.previous_btn) {
            dayOffset -= 1;
        } else if (v.getId() == R.id.next_btn) {
            dayOffset += 1;
        }

        if (selectedTab == 1) {
            dateTimeLabel.setText(weekRangeLabel(dayOffset));
            WeeklyLeaderboardFragment.getInstance(pager, consentAccepted).refresh();
        } else if (selectedTab == 2) {
            dateTimeLabel.setText(monthLabel(dayOffset));
            MonthlyLeaderboardFragment.getInstance(pager, consentAccepted).refresh();
        } else {
            dateTimeLabel.setText(dayLabel(dayOffset));
            DailyFragment.getInstance(pager, consentAccepted).refreshData();
        }

    }

    /**
     * Returns true while a step forward is possible. On the daily tab that means a negative
     * offset. For weeks and months both sides add to the same current number, so the test comes
     * down to offset below 0: offset -2 gives true and 0 gives false. Any other tab gives false.
     */
    final boolean isAtLatestPeriod() {
        if (selectedTab == 0) {
            if (dayOffset >= 0) {
                return false;
            }
        } else if (selectedTab == 1) {
            int lastWeekCount = weekOfYearOffset(0);
            int selectedWeek = weekOfYearOffset(dayOffset);
            if (selectedWeek >= lastWeekCount) {
                return false;
            }
        } else if (selectedTab == 2) {
            int lastMonthCount = monthOfYearOffset(0);
            int selectedMonth = monthOfYearOffset(dayOffset);
            if (selectedMonth >= lastMonthCount) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true while a step back stays after the join date and the selection is not past the
     * current period. Weeks and months are compared by their start dates, so the year counts.
     * Example: join in week 5, current week 10; offset -4 selects week 6, so true, and offset -5
     * selects week 5, so false.
     */
    final boolean isAtEarliestPeriod() {
        // A missing join date reads as 0.
        long joinDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        if (selectedTab == 1) {
            int lastWeekCount = weekOfYearOffset(0);
            int selectedWeek = weekOfYearOffset(dayOffset);
            Calendar weekStart = GregorianCalendar.getInstance(Locale.getDefault());
            weekStart.add(Calendar.WEEK_OF_YEAR, dayOffset);
            // Steps back to the locale's first day of the week. Example: Thursday (5) with Sunday
            // (1) as first day gives (5 - 1 + 7) % 7 = 4 days back.
            weekStart.add(Calendar.DATE, -((weekStart.get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7));
            if (joinDate >= startOfDayMillis(weekStart) || selectedWeek > lastWeekCount) {
                return false;
            }
        } else if (selectedTab == 2) {
            int lastMonthCount = monthOfYearOffset(0);
            int selectedMonth = monthOfYearOffset(dayOffset);
            Calendar monthStart = GregorianCalendar.getInstance(Locale.getDefault());
            monthStart.add(Calendar.MONTH, dayOffset);
            // The first day of the shifted month; its midnight is compared with the join date.
            monthStart.set(Calendar.DAY_OF_MONTH, 1);
            if (joinDate >= startOfDayMillis(monthStart) || selectedMonth > lastMonthCount) {
                return false;
            }
        } else if (selectedTab == 0) {
            // The step is blocked once the selected day starts at or before the join date. With no
            // stored join date (0), only a positive offset blocks it.
            Calendar selectedDay = GregorianCalendar.getInstance(Locale.getDefault());
            selectedDay.add(Calendar.DATE, dayOffset);
            long selectedStartTime = startOfDayMillis(selectedDay);
            if (dayOffset > 0 || joinDate >= selectedStartTime) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void clearListeners() {
    }

    /**
     * Truncates cal in place to local midnight and returns that instant. The change to the passed
     * calendar stays visible to the caller.
     */
    private long startOfDayMillis(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Formats the day that is dayOffset days from now with placeholder_time, using weekday, month
     * text, day of month and year. Any exception is printed and the empty string is returned.
     */
    final String dayLabel(int dayOffset) {
        String date = "";
        try {
            DateTimeHelper startDate = DateTimeHelper.now().offsetDays(dayOffset);
            String dayOfWeek = startDate.dayOfWeekText(Locale.getDefault());
            String month = startDate.monthText(Locale.getDefault());
            int dayOfMonth = startDate.getDayOfMonth();
            int year = startDate.getYear();
            date = String.format(Locale.getDefault(), getString(R.string.placeholder_time), dayOfWeek, month, dayOfMonth, year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Joins weekStartDate and weekEndDate for the same offset with placeholder_week, and returns
     * the empty string on an exception.
     */
    final String weekRangeLabel(int dayOffset) {
        String date = "";
        try {
            String startDate = weekStartDate(dayOffset);
            String endDate = weekEndDate(dayOffset);

            date = String.format(Locale.getDefault(), getString(R.string.placeholder_week), startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the month that is dayOffset months from now as month text and year with
     * placeholder_month.
     */
    final String monthLabel(int dayOffset) {
        String date = "";
        try {
            DateTimeHelper startDate = DateTimeHelper.now().offsetMonths(dayOffset);
            String month = startDate.monthText(Locale.getDefault());
            int dayOfMonth = startDate.getDayOfMonth();
            int year = startDate.getYear();

            date = String.format(Locale.getDefault(), getString(R.string.placeholder_month), month, year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the current week number, counted with Monday as first day, plus the argument taken
     * as a number of weeks. It does not wrap at year end, so week 52 plus 2 gives 54. Callers
     * compare it with the value for 0.
     */
    public int weekOfYearOffset(int daysToAdd) {
        int weekOfYear = 0;
        try {
            Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            weekOfYear = cal.get(Calendar.WEEK_OF_YEAR) + daysToAdd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekOfYear;
    }

    /**
     * Returns the current month as 1 to 12 plus the argument, without wrapping: in November (11),
     * an argument of 3 gives 14.
     */
    public int monthOfYearOffset(int daysToAdd) {
        int yearOfMonth = 0;
        try {
            Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            yearOfMonth = cal.get(Calendar.MONTH) + 1 + daysToAdd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yearOfMonth;
    }

    public String weekStartDate(int dayOffset) {
        String startMonth = "";
        try {
            // On API 26 and above the week start comes from LocaleWeekFormatter and is shifted
            // with plusWeeks. Below that, the fallback fixes Monday as the first day.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocaleWeekFormatter weekFormatter = new LocaleWeekFormatter(Locale.getDefault());
                LocalDate startDate = weekFormatter.getWeekStart();
                LocalDate dateToAdd = startDate.plusWeeks(dayOffset);
                startMonth = LocaleWeekFormatter.format(dateToAdd);
            } else {
                // Below API 26 this is the Monday of the week shifted by whole weeks, formatted as
                // "MM dd".
                Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.WEEK_OF_YEAR, dayOffset);
                // (DAY_OF_WEEK + 5) % 7 counts the days since Monday: Sunday (1) gives 6 and
                // Monday (2) gives 0.
                cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                SimpleDateFormat format = new SimpleDateFormat("MM dd", Locale.getDefault());
                startMonth = format.format(cal.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startMonth;
    }

    public String weekEndDate(int dayOffset) {
        String endMonth = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocaleWeekFormatter weekFormatter = new LocaleWeekFormatter(Locale.getDefault());
                LocalDate endDate = weekFormatter.getWeekEnd();
                LocalDate dateToAdd = endDate.plusWeeks(dayOffset);
                endMonth = LocaleWeekFormatter.format(dateToAdd);
            } else {
                Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.WEEK_OF_YEAR, dayOffset);
                cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                // Six days after that Monday is the Sunday that ends the week.
                cal.add(Calendar.DATE, 6);
                SimpleDateFormat format = new SimpleDateFormat("MM dd", Locale.getDefault());
                endMonth = format.format(cal.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endMonth;
    }

    /**
     * Posts ToolbarButtonsUpdater to the UI thread while the activity is alive. Exceptions are
     * recorded in Crashlytics rather than printed.
     */
    public void fetchConsentAsync() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                requireActivity().runOnUiThread(new ToolbarButtonsUpdater(this));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onSuccess(APIBaseClass request, int apiId) {

    }

    @Override
    public void onFailure(Response response) {
        // Nothing happens when the response is null or the activity is gone. Otherwise the dialog
        // is dismissed and a toast runnable is posted on the UI thread.
        if (response != null && getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new ShowToastRunnable(this, response));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clearListeners();
        updateDateLabel();
        // If today's start is at or before the join date, both arrows are disabled; otherwise both
        // are enabled and later clicks narrow them.
        long joinDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        long todayStartTime = AppUtils2.parseDateToMillis(AppUtils2.getTodayStartDateTime());
        if( todayStartTime <= joinDate){ previousButton.setEnabled(false); nextButton.setEnabled(false); }
        else { previousButton.setEnabled(true); nextButton.setEnabled(true);}
        fetchConsentAsync();
    }

    @Override
    public void onSuccess(Response response, int responseCode) {
        // For codes 63 and 65, consentGiven is saved only when the cached consent result has
        // status 200 or 0. Code 64 starts from the stored flag, which defaults to true. When the
        // HTTP code is 200 or 0 it takes the result's consent flag and, if present, the parsed
        // start date as the new join date.
        switch (responseCode) {
            case 63:
            case 65:
                if (consentResponse != null && consentResponse.getResult() != null &&
                        (consentResponse.getResult().getStatusCode() == 200 || consentResponse.getResult().getStatusCode() == 0)) {
                    SecurePrefs.getInstance().putBoolean("wellnessConsent", consentGiven);
                    SecurePrefs.getInstance().putBoolean("wellnessConsent", consentGiven);
                }
                break;
            case 64:
                boolean consentFlag = SecurePrefs.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
                if (consentResponse != null && consentResponse.getResult() != null) {
                    if (response.code() == 200 || response.code() == 0) {
                        consentFlag = consentResponse.getResult().isWellnessConsent();
                        if (!TextUtils.isEmpty(consentResponse.getResult().getStartDate())) {
                            long joinDate = AppUtils2.parseDateToMillis(consentResponse.getResult().getStartDate());
                            // A start date that parses to 0 leaves the earlier join date in place.
                            if (joinDate != 0)
                                SecurePrefs.getInstance().putLong("wellness_join_date", joinDate);
                        }
                    }
                    SecurePrefs.getInstance().putBoolean("wellnessConsent", consentFlag);
                    SecurePrefs.getInstance().putBoolean("wellnessConsent", consentFlag);
                }
                break;
        }
    }

}
