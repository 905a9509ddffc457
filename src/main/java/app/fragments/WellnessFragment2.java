/*
 * Shows the user's step history as a scrollable bar chart in day, week or month mode, read from
 * the Google Fit history API, and for a tapped bar shows the distance walked and the user's rank
 * on a leaderboard. Choosing a tab sets the static chartMode and calls a load method, which asks
 * Fit for step counts bucketed by day from the stored "wellness_join_date" to the end of today.
 * The read's success listener folds the buckets into dailyData, weeklyData or monthlyData, and
 * chart building turns those maps into one bar per label. Highlighting a bar reaches
 * onValueSelected, which maps the bar back to a date range, reads distance for it and sends a
 * leaderboard request whose answer arrives in onSuccess with request id 59. Permission requests
 * use code 2 for location and 199 for Fit, and authPending decides whether a new Fit request may
 * be issued.
 */
package app.fragments;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentChecker;
import com.rennetra.api.LeaderboardDataApi;
import com.rennetra.circularimageprogress.CircularProgressBarThumb;
import com.rennetra.model.EmployeeActivityDetails;
import com.tarento.android.bean.ConnectionResponse;

import app.network.StepsUpdateRequest;
import app.time.DateTimeHelper;
import java.time.Month;
import callbacks.ApiCallback;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import androidx.core.content.ContextCompat;

/**
 * Besides being a fragment, the class is the listener for chart selection, the three tab buttons,
 * pull-to-refresh and the API callbacks, so several asynchronous paths land on the same instance
 * and share its maps and views.
 */
public class WellnessFragment2 extends AppRaterFragment implements OnChartValueSelectedListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ApiCallback {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Week-start labels in "MM/dd" form, one per distinct week seen by groupWeeklyTotals, which
     * adds a label only if it is absent. The list is static, so its contents outlive any one
     * fragment instance. buildChartData sorts it as plain strings, month digits first and day
     * digits second, and bar index i in week mode is the label at position i.
     */
    private final static ArrayList dayLabels = new ArrayList();
    /**
     * 0 is day mode, 1 is week mode and 2 is month mode. Being static, the value survives the
     * fragment being recreated; onCreate overwrites it from the arguments when any are present,
     * and every tab selection sets it again.
     */
    private static int chartMode = 0;
    /**
     * Holds the mode in force before the latest tab change, read only to report the previous and
     * current tab to analytics.
     */
    private static int previousChartMode = 0;
    private String title;
    /**
     * Refreshed from the "wellnessConsent" preference on each pull-to-refresh, where a missing
     * value counts as consent given.
     */
    private boolean consentGiven;
    /**
     * Decides whether requestLocationPermission may issue a Fit permission request. It becomes
     * true when a Fit request is issued or when location permission is denied, and false when a
     * location request is issued or a result for code 199 comes back with RESULT_OK.
     */
    private boolean authPending;
    /**
     * Per-bucket step counts for week mode, keyed by the bucket's start time in milliseconds as a
     * decimal string; groupWeeklyTotals parses those keys back to longs.
     */
    private HashMap weeklyData;
    /**
     * Week mode's chart source: step totals keyed by the "MM/dd" label of each week's Monday,
     * rebuilt from weeklyData each time the chart data is built.
     */
    private HashMap weeklyTotals;
    /**
     * Day mode's step counts keyed by "MM/dd", one entry per daily bucket returned by the read.
     */
    private HashMap dailyData;
    /**
     * Month mode's step counts keyed by "MMM yy". collectSetTotals adds to this map directly while
     * the read is parsed, so daily buckets of the same month add up under one key.
     */
    private HashMap monthlyData;
    /**
     * The card whose visibility follows the Fit permission state: shown once access is confirmed,
     * hidden when it is missing or a read fails.
     */
    private ConstraintLayout cardParent;
    private ConstraintLayout chartParent;
    private TextView weekButton;
    private TextView monthButton;
    private TextView yearButton;
    private TextView challengeLabel;
    private BarChart barChart;
    /**
     * Progress ring for steps; setProgress is given a fraction from 0 to 1 in onSuccess, while the
     * family-user path in onValueSelected sets 0 or 100.
     */
    private CircularProgressBarThumb stepsProgress;
    private TextView stepsText;
    private CircularProgressBarThumb distanceProgress;
    private TextView distanceText;
    /**
     * Held so onSuccess can read the response for request id 62.
     */
    private StepsUpdateRequest activeRequest;
    /**
     * Read by onSuccess for request id 63.
     */
    private ConsentChecker leaderboardCall;

    /**
     * Starts with "Wellness" as the toolbar title and empty maps, so the chart code can read the
     * maps before any Fit response arrives.
     */
    public WellnessFragment2() {
        title = "Wellness";
        consentGiven = false;
        authPending = false;
        weeklyData = new HashMap();
        weeklyTotals = new HashMap();
        dailyData = new HashMap();
        monthlyData = new HashMap();
    }

    /**
     * The argument "page_indicator_pos" is 0, so a fragment made here opens in day mode when
     * onCreate copies it into chartMode.
     */
    public static WellnessFragment2 newInstance() {
        final WellnessFragment2 f = new WellnessFragment2();
        final Bundle bundle = new Bundle();
        bundle.putInt("page_indicator_pos", 0);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(final Bundle saved) {
        super.onCreate(saved);
        final Bundle args = getArguments();
        if (args != null) {
            previousChartMode = chartMode;
            chartMode = args.getInt("page_indicator_pos", 0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle bundle) {
        // Binds the views, resets both rings and texts to zero and sets the rank label to "1 of 1"
        // placeholders until a leaderboard answer replaces them.
        final View view = inflater.inflate(
                R.layout.fragment_page,
                container,
                false
        );
        SecurePrefs.getInstance().getString("first_name", "");
        cardParent = view.findViewById(R.id.card_parent);
        chartParent = view.findViewById(R.id.chart_parent);
        final RelativeLayout buttonSelector = view.findViewById(R.id.btn_selector);
        weekButton = view.findViewById(R.id.btn_week);
        weekButton.setOnClickListener(this);
        monthButton = view.findViewById(R.id.btn_month);
        monthButton.setOnClickListener(this);
        yearButton = view.findViewById(R.id.btn_year);
        yearButton.setOnClickListener(this);
        barChart = view.findViewById(R.id.chart1);
        barChart.setOnChartValueSelectedListener(this);
        challengeLabel = view.findViewById(R.id.label_pos_val);
        stepsProgress = view.findViewById(R.id.steps_progress);
        stepsText = view.findViewById(R.id.step_val);
        stepsProgress.setProgress(0f);
        stepsText.setText("0");
        challengeLabel.setText(
                String.format(Locale.getDefault(),
                        getString(R.string.challenge_placeholder), 1, 1));
        distanceProgress = view.findViewById(R.id.distance_progress);
        distanceText = view.findViewById(R.id.text_view_distance);
        distanceProgress.setProgress(0f);
        distanceText.setText(String.format(Locale.getDefault(),
                getActivity().getResources().getString(R.string.placeholder_dist),
                "0"));

        // Pull-to-refresh is wired to onRefresh; the spinner is switched off now and again in a
        // posted Runnable, which runs after the view is attached.
        refreshLayout = view.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The Runnable may run after the view has been torn down, so the field is checked
                // before use.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode != 2) {
            return;
        }

        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            authPending = true;
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTheme();
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());
        final FitnessOptions fitnessOptions = buildFitOptions();
        Objects.requireNonNull(fitnessOptions);
        if (GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            checkFitPermissions();
        }
        if (chartMode == 1) {
            selectWeekTab();
        } else if (chartMode == 2) {
            selectMonthTab();
        } else {
            selectDayTab();
        }
    }

    /**
     * An empty title falls back to the app-name string. The card background takes the
     * "dashboard_color_bg" preference through Color.parseColor when it is set, or the toolbar
     * background color otherwise; a stored string Color.parseColor cannot read throws from here.
     */
    private void applyTheme() {
        if (TextUtils.isEmpty(title))
            title = getActivity().getString(R.string.app_name_in_dialog);
        applyToolbarStyle(
                title,
                false,
                true,
                true,
                false,
                true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey)
        );
        final String bgColor = SecurePrefs.getInstance()
                .getString("dashboard_color_bg", "");
        if (chartParent != null) {
            if (!TextUtils.isEmpty(bgColor)) {
                cardParent.setBackgroundColor(Color.parseColor(bgColor));
            } else {
                cardParent.setBackgroundColor(getActivity().getResources().getColor(R.color.app_toolbar_background,
                        null));
            }
        }
    }

    private void selectDayTab() {
        // Activity.runOnUiThread runs the action at once when called on the UI thread, so from
        // onResume or a click the whole body runs inside this try and its exceptions are logged;
        // calls from other threads only post it. requireActivity throws when the fragment is
        // detached, which this catch also absorbs.
        try {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // chartMode is set before loadDaySteps so the read and the chart refresh that
                    // follows see day mode. In day mode the button held in weekButton is drawn as
                    // the selected one, and the other two get the grey tint.
                    chartMode = 0;
                    loadDaySteps();
                    weekButton.setSelected(true);
                    weekButton
                            .setTextColor(
                                    Color.WHITE
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        weekButton.setBackgroundTintList(
                                ContextCompat.getColorStateList(getActivity(),
                                        R.color.app_toolbar_background));
                    }

                    monthButton.setSelected(false);
                    monthButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        monthButton
                                .setBackgroundTintList(
                                        ContextCompat.getColorStateList(getActivity(),
                                                R.color.lighter_grey_new));
                    }

                    yearButton.setSelected(false);
                    yearButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        yearButton
                                .setBackgroundTintList(
                                        ContextCompat.getColorStateList(getActivity(),
                                                R.color.lighter_grey_new));
                    }
                    // Resets the rank text to "1 of 1" until the leaderboard answer for a
                    // highlighted bar replaces it.
                    String labelText =
                            String.format(Locale.getDefault(),
                                    getString(R.string
                                            .challenge_placeholder), 1, 1
                            );
                    challengeLabel.setText(labelText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectWeekTab() {
        // Same steps as selectDayTab, but for week mode: chartMode becomes 1, weekly steps are
        // loaded, the button held in monthButton is drawn as selected and the weekly label text is
        // used.
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartMode = 1;
                    loadWeekSteps();
                    weekButton.setSelected(false);
                    weekButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        weekButton.setBackgroundTintList(
                                ContextCompat.getColorStateList(getActivity(),
                                        R.color.lighter_grey_new));
                    }

                    monthButton.setSelected(true);
                    monthButton
                            .setTextColor(
                                    Color.WHITE
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        monthButton
                                .setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),
                                        R.color.app_toolbar_background));
                    }

                    yearButton.setSelected(false);
                    yearButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        yearButton
                                .setBackgroundTintList(
                                        ContextCompat.getColorStateList(getActivity(),
                                                R.color.lighter_grey_new));
                    }

                    String labelText =
                            String.format(Locale.getDefault(),
                                    getString(R.string
                                            .challenge_placeholder_weekly), 1, 1
                            );

                    challengeLabel.setText(labelText);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectMonthTab() {
        // Month-mode counterpart: chartMode becomes 2, monthly steps are loaded, the button held
        // in yearButton is drawn as selected and the monthly label text is used.
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartMode = 2;
                    loadMonthSteps();
                    weekButton.setSelected(false);
                    weekButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        weekButton.setBackgroundTintList(
                                ContextCompat.getColorStateList(getActivity(),
                                        R.color.lighter_grey_new));
                    }

                    monthButton.setSelected(false);
                    monthButton
                            .setTextColor(
                                    requireActivity().getColor(
                                            R.color.lighter_grey_new
                                    )
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        monthButton
                                .setBackgroundTintList(
                                        ContextCompat.getColorStateList(getActivity(),
                                                R.color.lighter_grey_new));
                    }

                    yearButton.setSelected(true);
                    yearButton
                            .setTextColor(
                                    Color.WHITE
                            );

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        yearButton
                                .setBackgroundTintList(
                                        ContextCompat.getColorStateList(getActivity(),
                                                R.color.app_toolbar_background));
                    }

                    String labelText =
                            String.format(Locale.getDefault(),
                                    getString(R.string
                                            .challenge_placeholder_monthly), 1, 1
                            );

                    challengeLabel.setText(labelText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buildChartData runs first because it also sets the x-axis bounds and, in week mode, fills
     * dayLabels, which the axis formatter set up in configureChart reads. applyChartData then sets
     * the data and highlights a bar. Any exception along the way is logged and the chart keeps its
     * previous state.
     */
    final void refreshChart(final int mode) {
        try {
            final BarData data = buildChartData(mode);
            configureChart(mode);
            applyChartData(data, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets white axis text and lines, hides the right axis labels, grid, legend and description,
     * and turns off zoom and scaling so the visible range fixed in applyChartData holds.
     */
    private void configureChart(final int mode) {
        final Description description = new Description();
        description.setText("");
        barChart.setDrawValueAboveBar(true);
        barChart.getXAxis()
                .setTextColor(
                        getResources().getColor(
                                R.color.white,
                                null
                        )
                );
        barChart.getAxisLeft()
                .setTextColor(
                        getResources().getColor(
                                R.color.white,
                                null
                        )
                );
        barChart.getAxisRight()
                .setTextColor(
                        getResources().getColor(
                                R.color.white,
                                null
                        )
                );
        barChart.getXAxis()
                .setAxisLineColor(
                        getResources().getColor(
                                R.color.white,
                                null
                        )
                );
        barChart.getAxisLeft()
                .setAxisLineColor(
                        getResources().getColor(
                                R.color.white,
                                null
                        )
                );
        barChart.getAxisRight().setAxisLineColor(
                getResources().getColor(
                        R.color.transparent,
                        null
                )
        );
        barChart.setPinchZoom(
                false);
        barChart.setScaleEnabled(
                false);
        barChart.setDrawBarShadow(
                false);
        barChart.setClickable(
                false);
        barChart.setDescription(description);
        barChart.getDescription()
                .setEnabled(false);
        barChart.getAxisLeft()
                .setDrawLabels(true);
        barChart.getXAxis().setDrawLabels(true);
        barChart.getAxisRight()
                .setDrawLabels(false);
        barChart.getLegend()
                .setEnabled(false);
        barChart.getAxisLeft()
                .setDrawGridLines(
                        false);
        barChart.getXAxis()
                .setDrawGridLines(
                        false);
        barChart.setBackgroundColor(Color.TRANSPARENT);
        barChart.setDrawGridBackground(
                false);
        barChart.setAutoScaleMinMaxEnabled(
                true);
        final XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(
                true);
        // Maps each x value, which is a bar index, to its label: dayLabels in week mode, otherwise
        // a label list rebuilt from the join date on every call. An index outside the list falls
        // to the catch and yields an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(final float value) {
                try {

                    if (mode == 1) {
                        return (String) dayLabels.get((int) value);
                    } else {

                        return (String) getPeriodLabels(mode).get((int) value);
                    }

                } catch (final IndexOutOfBoundsException e) {
                    xAxis.setGranularityEnabled(
                            true);
                }

                return "";

            }
        });
        final AxisBase leftAxis = barChart.getAxisLeft();
        // Both y axes start at 0 and step in multiples of 10, so a day with no steps draws no bar
        // rather than a negative one.
        leftAxis.setGranularity(10f);
        leftAxis.setAxisMinimum(0f);
        final AxisBase rightAxis = barChart.getAxisRight();
        rightAxis.setGranularity(10f);
        rightAxis.setAxisMinimum(0f);
    }

    /**
     * Produces one bar per label. In day and month modes each label from the join date to the
     * current period gets a bar, and getOrDefault gives 0 for periods with no data.
     * getPeriodLabels returns null in week mode, and for every mode when no join date is stored,
     * so week bars come from the else branch while day and month modes then produce an empty data
     * set.
     */
    private BarData buildChartData(final int mode) {
        final ArrayList barEntries = new ArrayList();
        final ArrayList periodLabels = getPeriodLabels(mode);
        if (periodLabels != null) {
            if (mode == 0) {
                for (int i = 0; i < periodLabels.size(); i++) {
                    if (this.dailyData != null) {
                        barEntries.add(new BarEntry(i, (Integer) this.dailyData.getOrDefault(periodLabels.get(i)
                                , 0)));
                    }
                }
            } else if (mode == 2) {
                for (int i = 0; i < periodLabels.size(); i++) {
                    if (this.monthlyData != null) {
                        barEntries.add(new BarEntry(i, (Integer) this.monthlyData.getOrDefault(
                                periodLabels.get(i),
                                0
                        )));
                    }
                }
            }
        } else if (mode == 1) {
            if (this.weeklyData != null) {
                // Regroups the per-bucket weekly data into Monday-keyed totals and adds any new
                // Monday labels to dayLabels; this also shows a loading dialog, which is dismissed
                // a few lines down.
                groupWeeklyTotals(this.weeklyData);
                //sort the dates to proceed
                Collections.sort(dayLabels);
                // Bars are emitted only when at least one week total exists. Bar i takes the total
                // for dayLabels[i], so after sorting the x index and the axis label stay aligned;
                // a label with no total gets 0.
                if (this.weeklyTotals.size() > 0) {
                    for (int i = 0; i < dayLabels.size(); i++) {
                        barEntries.add(new BarEntry(i, (Integer) this.weeklyTotals.getOrDefault(
                                dayLabels.get(i),
                                0
                        )));
                    }
                }
                LoadingDialog.dismiss();
            }
        }
        final BarDataSet barDataSet = new BarDataSet(
                barEntries,
                "Steps"
        );
        // If the configured dashboard background equals the normal bar color, the bars switch to
        // white so they stay visible against it.
        final String bgColor = SecurePrefs.getInstance()
                .getString("dashboard_color_bg", "");
        int color = getResources().getColor(
                R.color.wellness_bar_chart,
                null
        );
        try {
            if (!TextUtils.isEmpty(bgColor) && color == Color.parseColor(bgColor)) {
                color = getResources().getColor(
                        R.color.white,
                        null
                );
            }
        } catch (Resources.NotFoundException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        barDataSet.setColor(
                color);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setValueTextColor(Color.WHITE);
        // Values are not drawn on the bars; both formatters cut a value to its integer part, so
        // 1234.7 would read "1234".
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(final float value) {
                return "" + (int) value;
            }
        });

        final ArrayList dataSets = new ArrayList();
        dataSets.add(barDataSet);
        final BarData data = new BarData(dataSets);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(final float value) {
                return "" + (int) value;
            }
        });
        // Pads half a bar at each end: with ten bars at x 0 to 9 the axis spans -0.5 to 9.5, so
        // the end bars are not clipped.
        final AxisBase barXAxis = barChart.getXAxis();
        barXAxis.setAxisMinimum(data.getXMin() - 0.5f);
        barXAxis.setAxisMaximum(data.getXMax() + 0.5f);
        return data;
    }

    private void applyChartData(final BarData data, final int mode) {
        barChart.setData(
                data);
        // Setting both the minimum and maximum visible range to 5 fixes the window at five bars,
        // which the user scrolls through.
        barChart.setVisibleXRangeMaximum(
                5);
        barChart.setVisibleXRangeMinimum(
                5);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final SimpleDateFormat dayFormat =
                new SimpleDateFormat("MM/dd", Locale.getDefault());
        final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yy",
                Locale.getDefault()
        );
        final ArrayList periodLabels = getPeriodLabels(mode);
        // Day mode highlights today's bar. buildDayLabels always ends one day past today, so when
        // the last label differs from today's "MM/dd" the second-last index is used. For a join
        // day D and today D+2 the labels are D, D+1, D+2, D+3; the last, D+3, is not today, so
        // index 2 is highlighted.
        if (mode == 0) {
            if (this.dailyData != null && this.dailyData.size() > 0) {
                if (periodLabels != null && periodLabels.size() > 0) {
                    int lastIndex = periodLabels.size() - 1;
                    final String keyValue = (String) periodLabels.get(lastIndex);
                    final String currentDay = dayFormat.format(calendar.getTime());
                    if ((!TextUtils.isEmpty(keyValue)) && (!TextUtils.isEmpty(currentDay))) {
                        if ((!currentDay.equalsIgnoreCase(keyValue)) && periodLabels.size() > 1) {
                            lastIndex = periodLabels.size() - 2;
                        }
                    }
                    // Scrolls to the chosen bar and highlights it with the listener flag set,
                    // which makes the chart call onValueSelected and so loads distance and rank
                    // for that bar without a tap.
                    barChart.moveViewToX(lastIndex);
                    final Highlight highlight = new Highlight(
                            lastIndex,
                            0,
                            0
                    );
                    highlight.setDataIndex(0);
                    barChart.highlightValue(
                            highlight,
                            true
                    );
                }
            }
        } else if (mode == 1) {
            // Week labels are sorted, so the last index is the latest Monday and is highlighted
            // without any date check.
            if (dayLabels != null && dayLabels.size() > 0) {
                final int lastIndex = dayLabels.size() - 1;
                barChart.moveViewToX(lastIndex);
                final Highlight highlight = new Highlight(
                        lastIndex,
                        0,
                        0
                );
                highlight.setDataIndex(0);
                barChart.highlightValue(
                        highlight,
                        true
                );
            }
        } else {
            // Month mode applies the same rule as day mode with "MMM yy" labels: the last label is
            // used only if it names the current month, otherwise the one before it.
            if (this.monthlyData != null && this.monthlyData.size() > 0) {
                if (periodLabels != null && periodLabels.size() > 0) {
                    int lastIndex = periodLabels.size() - 1;
                    final String keyValue = (String) periodLabels.get(lastIndex);
                    final String currentDay = monthFormat.format(calendar.getTime());
                    if ((!TextUtils.isEmpty(keyValue)) && (!TextUtils.isEmpty(currentDay))) {
                        if ((!currentDay.equalsIgnoreCase(keyValue)) && periodLabels.size() > 1) {
                            lastIndex = periodLabels.size() - 2;
                        }
                    }
                    barChart.moveViewToX(lastIndex);
                    final Highlight highlight = new Highlight(
                            lastIndex,
                            0,
                            0
                    );
                    highlight.setDataIndex(0);
                    barChart.highlightValue(
                            highlight,
                            true
                    );
                }
            }
        }
        // Bars take half of each x unit. notifyDataSetChanged makes the chart recompute its ranges
        // after the new data and width, and the invalidate after it redraws with them.
        barChart.getBarData().setBarWidth(0.5f);
        barChart.getBarData().setHighlightEnabled(true);
        barChart.invalidate();
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * Returns null when no join date is stored or in week mode, since week labels live in
     * dayLabels instead; callers must handle both null cases.
     */
    private ArrayList getPeriodLabels(final int mode) {
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        if (joinDateMillis > 0) {

            if (mode == 2) {
                return buildMonthLabels(joinDateMillis);
            } else if (mode == 1) {
                return null;
            } else {
                return buildDayLabels(joinDateMillis);
            }
        }
        return null;
    }

    /**
     * The join day's label goes in first, then the loop adds one label per day until the calendar
     * passes the current moment, so the list runs from the join day to the day after today. With
     * the join day set to today's midnight, the result is two labels: today and tomorrow.
     */
    private ArrayList buildDayLabels(final long joinDateMillis) {
        final ArrayList labels = new ArrayList();
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        final SimpleDateFormat format =
                new SimpleDateFormat("MM/dd", Locale.getDefault());
        final Date startDate = new Date(joinDateMillis);
        labels.add(format.format(startDate));
        // Fill in days until today
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        while (!calendar.after(today)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            labels.add(format.format(calendar.getTime()));
        }
        return labels;
    }

    /**
     * Steps by whole months from the join date, and the loop stops once the stepped date passes
     * now. With a join on day 10 of month M and today being day 5 of M+1 the labels are M and M+1;
     * on day 20 of M+1 they are M, M+1 and M+2. applyChartData compares the last label with the
     * current month to pick which bar to highlight.
     */
    private ArrayList buildMonthLabels(final long joinDateMillis) {
        final ArrayList labels = new ArrayList();
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        final SimpleDateFormat format = new SimpleDateFormat("MMM yy",
                Locale.getDefault()
        );
        final Date startDate = new Date(joinDateMillis);
        labels.add(format.format(startDate));
        // Fill in months until current month
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        while (!calendar.after(today)) {
            calendar.add(Calendar.MONTH, 1);
            labels.add(format.format(calendar.getTime()));
        }
        return labels;
    }

    @Override
    public void onRefresh() {
        consentGiven =
                SecurePrefs.getInstance().getBoolean("wellnessConsent", true);

        if (consentGiven) {
            checkFitPermissions();
            if (chartMode == 1) {
                selectWeekTab();
            } else if (chartMode == 2) {
                selectMonthTab();
            } else {
                loadDaySteps();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads daily step buckets from the start of the join day to the end of today. Only this path
     * stores a missing join date, using today's midnight, so later loads in any mode and the label
     * builders start from it.
     */
    private void loadDaySteps() {
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        long startMillis;
        if (joinDateMillis > 0) {
            startMillis = startOfDayMillis(joinDateMillis);
        } else {
            startMillis = todayStartMillis();
            SecurePrefs.getInstance()
                    .putLong(
                            "wellness_join_date",
                            startMillis
                    );
        }
        final long endMillis = todayEndMillis();
        final DataReadRequest readRequest = buildReadRequest(startMillis, endMillis);
        if (readRequest != null) {
            //fetch data
            fetchFitData(0, readRequest);
        }
    }

    /**
     * Same range as day mode. When no join date is stored, the range starts at today's midnight
     * without saving it.
     */
    private void loadWeekSteps() {
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        long startMillis;
        if (joinDateMillis > 0) {
            startMillis = startOfDayMillis(joinDateMillis);
        } else {
            startMillis = todayStartMillis();
        }
        final long endMillis = todayEndMillis();
        final DataReadRequest readRequest = buildReadRequest(startMillis, endMillis);
        if (readRequest != null) {
            //fetch data
            fetchFitData(1, readRequest);
        }
    }

    /**
     * Same range as day mode, except that a missing join date falls back to the first day of the
     * current month, which is not saved.
     */
    private void loadMonthSteps() {
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        long startMillis;
        if (joinDateMillis > 0) {
            startMillis = startOfDayMillis(joinDateMillis);
        } else {
            startMillis = monthStartMillis();
        }
        final long endMillis = todayEndMillis();
        final DataReadRequest readRequest = buildReadRequest(startMillis, endMillis);
        if (readRequest != null) {
            //fetch data
            fetchFitData(2, readRequest);
        }
    }

    private void hideCardView(boolean isClientError) {

        // Always hides the card on the UI thread; used when Fit access is missing or a Fit read
        // fails.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardParent.setVisibility(View.GONE);
            }
        });
    }

    private void requestLocationPermission() {
        // Asks for fine location first, with code 2, and the grant brings control back here
        // through onRequestPermissionsResult. Once location is granted, the Fit account is asked
        // for read access to steps and distance with code 199, but only while authPending is
        // false, and authPending is set first so a repeat call does not open a second request.
        // Exceptions are logged.
        try {
            if (ContextCompat.checkSelfPermission(requireActivity(),
                    "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        2
                );
                authPending = false;

            } else if (!authPending) {
                authPending = true;
                final FitnessOptions fitnessOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                                .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                                .build();

                GoogleSignIn.requestPermissions(
                        requireActivity(),
                        199,
                        GoogleSignIn.getAccountForExtension(
                                requireActivity(),
                                fitnessOptions
                        ),
                        fitnessOptions
                );
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // Sums the per-day step counts into buckets keyed by the Monday of each week
    private void groupWeeklyTotals(final HashMap dailyTotals) {
        // The loading dialog shown here is dismissed by buildChartData after the bars are built.
        // The entries are copied to a new map before iteration, and weeklyTotals is cleared so the
        // totals reflect only this call, while dayLabels keeps labels from earlier calls. Each key
        // must be a millisecond string as produced by formatBucketLabel in week mode, or
        // Long.parseLong throws.
        LoadingDialog.showLoading(getActivity(), false);
        if (dailyTotals.size() > 0) {
            final HashMap totalsCopy = new HashMap();
            totalsCopy.putAll(dailyTotals);
            weeklyTotals.clear();
            for (final Map.Entry entry : (Set<Map.Entry>) totalsCopy.entrySet()) {
                final long timeStamp = Long.parseLong((String) entry.getKey());
                final String weekLabel = weekStartLabel(timeStamp);
                if (!dayLabels.contains(weekLabel)) {
                    dayLabels.add(weekLabel);
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timeStamp));
                calendar.get(Calendar.WEEK_OF_MONTH);
                // Daily buckets that share a Monday add up: buckets of 1000 and 2500 steps on the
                // Monday and Tuesday of one week give that Monday's label 3500.
                if (weeklyTotals.containsKey(weekLabel)) {
                    final int steps = (Integer) weeklyTotals.get(weekLabel) + (Integer) entry.getValue();
                    weeklyTotals.put(weekLabel, steps);
                } else {
                    weeklyTotals.put(weekLabel, (Integer) entry.getValue());
                }
            }
        }
    }

    /**
     * With Fit access granted, the spinner stops and the card is shown. Otherwise the Fit
     * permission dialog is opened with code 199 and the card is hidden until onActivityResult
     * reports the outcome.
     */
    private void checkFitPermissions() {
        if (GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(requireActivity()),
                buildFitOptions()
        )) {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    cardParent.setVisibility(View.VISIBLE);
                }
            });
        } else {
            GoogleSignIn.requestPermissions(
                    requireActivity(),
                    199,
                    GoogleSignIn
                            .getAccountForExtension(
                                    requireActivity(),
                                    buildFitOptions()),
                    buildFitOptions()
            );
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardParent.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reads today's total from the step-count daily total and adds up every field of every data
     * point into one step count. That count is sent for today's date through loadLeaderboard.
     * Without step access the card is hidden and nothing is read.
     */
    private void fetchSteps() {
        final FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();
        if (
                GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(requireActivity()),
                        fitnessOptions
                )
        ) {
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());
            Objects.requireNonNull(account);
            Fitness.getHistoryClient(requireActivity(), account).readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                    .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(final DataSet ds) {
                            int stepsRecorded = 0;
                            if (ds.getDataPoints().size() > 0) {
                                for (final DataPoint dp : ds.getDataPoints()) {

                                    for (final Field field : dp.getDataType().getFields()) {
                                        final int steps = dp.getValue(field).asInt();
                                        stepsRecorded += steps;
                                    }
                                }
                            }

                            loadLeaderboard(
                                    todayString(), stepsRecorded);

                            NumberFormat.getInstance(Locale.getDefault());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception exception) {
                            // The failure can arrive after the fragment is detached, when
                            // requireActivity would throw, so it returns early. The message is
                            // then matched against the code_5000 string, which leads back into the
                            // permission flow, and against the client_error string, which only
                            // hides the card; any other failure shows a toast and hides the card.
                            // A null message makes requireNonNull throw.
                            if (!isAdded()) {
                                return;
                            }
                            final String message = exception.getMessage();
                            Objects.requireNonNull(message);
                            if (message
                                    .contains(
                                            requireActivity().getString(R.string.code_5000)
                                    )) {
                                requestLocationPermission();

                            } else if (exception.getMessage()
                                    .contains(
                                            requireActivity().getString(R.string.client_error)
                                    )) {

                                hideCardView(true);
                            } else {
                                Toast.makeText(requireActivity(),
                                        "Something went wrong. Unable to connect with Google " +
                                                "Services."
                                        , Toast.LENGTH_SHORT)
                                        .show();
                                hideCardView(false);
                            }
                        }
                    });
        } else {
            hideCardView(false);
        }
    }

    // Fitness options for steps, activity segments and distance
    private FitnessOptions buildFitOptions() {
        // Each data type is added with access value 0, which is FitnessOptions.ACCESS_READ, so the
        // options request read access to step deltas, aggregated steps and distance. On a build
        // failure this returns null, which onResume rejects with requireNonNull.
        try {
            return FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA,
                            0
                    )
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA,
                            0
                    )
                    .addDataType(DataType.TYPE_DISTANCE_DELTA,
                            0
                    )
                    .build();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DataReadRequest buildReadRequest(final long startMillis, final long endMillis) {
        // Aggregates the "estimated_steps" stream of the gms package, where type 1 is
        // DataSource.TYPE_DERIVED, into buckets of one day over the given millisecond range. Each
        // bucket's data point then carries one day's step count, which collectSetTotals keys by
        // its start time.
        final DataSource estimatedStepsSource = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(1)
                .setStreamName("estimated_steps")
                .build();

        return new DataReadRequest.Builder()
                .aggregate(estimatedStepsSource)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startMillis, endMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    // Reads step history and refreshes the chart for the given mode
    private void fetchFitData(
            final int mode, final DataReadRequest readRequest) {

        // Access is checked for the step types only, without distance. On success the map for the
        // given mode is cleared and refilled. The runnable that applies it is posted only when the
        // map is not empty, so an empty read leaves the chart as it was, and the loading dialog is
        // dismissed in every case.
        final FitnessOptions options =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                        .build();

        if (
                GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(requireActivity()),
                        options
                )
        ) {
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());
            Objects.requireNonNull(account);
            Fitness
                    .getHistoryClient(requireActivity(), account).readData(readRequest)
                    .addOnSuccessListener(new Owner() {
                        @Override
                        public void onSuccess(final DataReadResponse ds) {
                            if (mode == 1) {
                                weeklyData.clear();
                                weeklyData.putAll(collectTotals(ds, mode));
                                if (weeklyData.size() > 0) {
                                    requireActivity().runOnUiThread(
                                            new ParentTaskRunner(this)
                                    );
                                }
                            } else if (mode == 0) {
                                dailyData.clear();
                                dailyData.putAll(collectTotals(ds, mode));
                                if (dailyData.size() > 0) {
                                    requireActivity().runOnUiThread(
                                            new ActivityRunnable(this)
                                    );
                                }
                            } else {
                                // Month mode relies on a side effect: collectSetTotals writes its
                                // sums straight into monthlyData and returns an empty map, so the
                                // clear must come before collectTotals runs, and the putAll that
                                // follows adds nothing.
                                monthlyData.clear();
                                monthlyData.putAll(collectTotals(ds, mode));
                                if (monthlyData.size() > 0) {
                                    requireActivity().runOnUiThread(
                                            new DelayedActionRunnable(
                                                    this
                                            )
                                    );
                                }
                            }
                            LoadingDialog.dismiss();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception exception) {
                            // The dialog is dismissed before the attachment check so it does not
                            // stay up after a failure on a detached fragment; the rest follows the
                            // same message matching as in fetchSteps.
                            LoadingDialog.dismiss();
                            if (!isAdded()) {
                                return;
                            }
                            final String message = exception.getMessage();
                            Objects.requireNonNull(message);
                            if (message.contains(requireActivity().getString(R.string.code_5000))) {
                                requestLocationPermission();

                            } else if (exception.getMessage().contains(
                                    requireActivity().getString(
                                            R.string.client_error
                                    )
                            )) {
                                hideCardView(true);
                            } else {
                                Toast.makeText(requireActivity(),
                                        "Something went wrong. Unable to connect with Google " +
                                                "Services."
                                        , Toast.LENGTH_SHORT)
                                        .show();
                                hideCardView(false);
                            }
                        }
                    });
        } else {
            hideCardView(false);
        }
    }

    /**
     * currentIndex is the bar's label index. Day mode takes the month and day from the label; the
     * year is today's, or the year before when the label's month is later than the current month.
     * Week mode spans the selected Monday to the following Sunday.
     * Month mode takes the month text and two-digit year from the label.
     */
    private void loadSelectedRange(final int currentIndex) {
        final DateTimeHelper dateTimeHelper = DateTimeHelper.now();
        final Month currentMonth = dateTimeHelper.getMonth();
        int day = dateTimeHelper.getDayOfMonth();
        int year = dateTimeHelper.getYear();
        int month = currentMonth.getValue();
        String monthValue = "";
        String selectedLabel = null;
        // data is read only in day and month modes; week mode takes its label from dayLabels,
        // because getPeriodLabels returns null there.
        final ArrayList data = getPeriodLabels(chartMode);
        if (chartMode == 0 || chartMode == 2) {
            selectedLabel = (String) data.get(currentIndex);
        } else {
            selectedLabel = (String) dayLabels.get(currentIndex);
        }
        if (!TextUtils.isEmpty(selectedLabel)) {
            try {
                // Month labels split on the space into month text and two-digit year, so year
                // becomes a two-digit number that monthStartString and monthEndString read with a
                // "yy" pattern. Day and week labels split on "/" into month and day, with the year
                // inferred as the doc comment above describes.
                if (chartMode == 2) {
                    final String[] monthDate = selectedLabel.split(" ");
                    if (monthDate.length > 1) {
                        monthValue = monthDate[0];
                        year = Integer.parseInt(monthDate[1]);
                    }
                } else {

                    final String[] dayMonth = selectedLabel.split("/");
                    if (dayMonth.length > 1) {
                        final int labelMonth = Integer.parseInt(dayMonth[0]);
                        final int labelDay = Integer.parseInt(dayMonth[1]);
                        if (labelMonth > month) {
                            year--;
                        }
                        month = labelMonth;
                        day = labelDay;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Builds "yyyy-MM-dd" by hand, padding month and day below 10 with a zero: month 3 and day
        // 7 give "-03-07", month 11 and day 7 give "-11-07".
        if (chartMode == 0) {
            String dayText = "";
            if (month < 10 && day < 10) {
                dayText = year + "-0" + month + "-0" + day;
            } else if (day < 10) {
                dayText = year + "-" + month + "-0" + day;
            } else if (month < 10) {
                dayText = year + "-0" + month + "-" + day;
            } else {
                dayText = year + "-" + month + "-" + day;
            }

            try {
                // Distance is read for the whole selected day, and the leaderboard is asked for
                // the same single day; a distance failure only logs and dismisses the dialog, so
                // the leaderboard request still goes out.
                fetchDistance(0, dayText + " 00:00:00", dayText + " 23:59:59");
            } catch (final Exception e) {
                LoadingDialog.dismiss();
                e.printStackTrace();
            }
            loadLeaderboardApi(dayText, dayText, 0);
        } else if (chartMode == 1) {
            // Week mode turns the selected Monday label into start and end dates six days apart
            // and uses them for both the distance read and the leaderboard request.
            final String weekStart = formatWeekDay(currentIndex, false);
            final String weekEnd = formatWeekDay(currentIndex, true);
            try {
                fetchDistance(1, weekStart + " 00:00:00", weekEnd + " 23:59:59");
            } catch (final Exception e) {
                LoadingDialog.dismiss();
                e.printStackTrace();
            }
            loadLeaderboardApi(weekStart, weekEnd, 1);
        } else {
            // Month mode turns the label's month text and two-digit year into the first and last
            // day of that month, which bound both requests. If parsing fails, both strings are
            // empty.
            final String start = monthStartString(monthValue, year);
            final String end = monthEndString(monthValue, year);
            try {
                fetchDistance(2, start + " 00:00:00", end + " 23:59:59");
            } catch (final Exception e) {
                LoadingDialog.dismiss();
                e.printStackTrace();
            }
            loadLeaderboardApi(start, end, 2);

        }
    }

    private String formatWeekDay(final int position, final boolean isLastDay) {
        // Reads "MM/dd" from the week label at the given position, defaulting to the first of
        // January if it is empty or unreadable, and always puts the date in the current year. The
        // end date is six days later, and Calendar.add rolls across month ends, so a Monday on the
        // 28th of a 31-day month gives the 3rd of the next month.
        final String dateText = (String) dayLabels.get(position);
        int startdate = 1;
        int startMonth = 1;
        if (!TextUtils.isEmpty(dateText)) {
            try {
                final String[] dayMonth = dateText.split("/");
                if (dayMonth.length > 1) {
                    startMonth = Integer.parseInt(dayMonth[0]);
                    startdate = Integer.parseInt(dayMonth[1]);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(year, startMonth - 1, startdate, 0, 0);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if (isLastDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 6);
        }
        return formatter.format(new Date(calendar.getTimeInMillis()));
    }

    public HashMap collectTotals(final DataReadResponse dataReadResponse,
                                 final int type) {
        final HashMap map = new HashMap();
        map.clear();
        if (dataReadResponse.getBuckets().size() > 0) {
            for (final Bucket bucket : dataReadResponse.getBuckets()) {
                for (final DataSet ds : bucket.getDataSets()) {
                    map.putAll(collectSetTotals(ds, type));
                }
            }
        } else if (dataReadResponse.getDataSets().size() > 0) {
            for (final DataSet ds : dataReadResponse.getDataSets()) {
                map.putAll(
                        collectSetTotals(
                                ds,
                                type
                        ));
            }
        }
        return map;
    }

    private HashMap collectSetTotals(final DataSet ds, final int type) {
        // Keys each data point by its start time in the form formatBucketLabel gives for the mode,
        // and adds up every field of the point. Month mode adds into the monthlyData field so all
        // days of a month accumulate under one key, and the returned map stays empty; other modes
        // add into the local map. Exceptions are logged and whatever was summed so far is
        // returned.
        final HashMap map = new HashMap();
        try {
            map.clear();
            if (ds.getDataPoints().size() > 0) {
                for (final DataPoint dp : ds.getDataPoints()) {
                    long startMillis = dp.getStartTime(TimeUnit.MILLISECONDS);
                    String monthDay = formatBucketLabel(startMillis, type);
                    for (final Field field : dp.getDataType().getFields()) {
                        if (type == 2) {
                            if (this.monthlyData.containsKey(monthDay)) {
                                int steps =
                                        (Integer) this.monthlyData.get(monthDay) + dp.getValue(field).asInt();
                                this.monthlyData.put(monthDay, steps);
                            } else {
                                int steps = dp.getValue(field).asInt();
                                this.monthlyData.put(
                                        monthDay,
                                        steps
                                );
                            }
                        } else {
                            if (map.containsKey(monthDay)) {
                                map.put(
                                        monthDay, (Integer) map.get(monthDay) + dp.getValue(field).asInt()
                                );
                            } else {
                                map.put(
                                        monthDay, dp.getValue(field).asInt()
                                );
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    private float sumSetValues(final DataSet ds) {
        // Adds up every field of every data point as a float, so fractional distance values are
        // kept; an exception is logged and the partial sum returned.
        float finalValue = 0f;
        try {

            if (ds.getDataPoints().size() > 0) {

                for (final DataPoint dp : ds.getDataPoints()) {
                    for (final Field field : dp.getDataType().getFields()) {
                        final float steps = dp.getValue(field).asFloat();
                        finalValue += steps;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return finalValue;
    }

    //get total from readbucket
    public float sumBuckets(final DataReadResponse dataReadResponse) {
        float finalValue = 0f;
        if (dataReadResponse.getBuckets().size() > 0) {
            for (final Bucket bucket : dataReadResponse.getBuckets()) {
                for (final DataSet ds : bucket.getDataSets()) {
                    finalValue += sumSetValues(ds);
                }
            }
        } else if (dataReadResponse.getDataSets().size() > 0) {
            for (final DataSet ds : dataReadResponse.getDataSets()) {
                finalValue += sumSetValues(ds);
            }
        }
        return finalValue;
    }

    private String formatBucketLabel(final long timeStamp, final int mode) {
        // Week mode returns the raw millisecond start time, so groupWeeklyTotals can compute the
        // Monday later; day mode gives "MM/dd" and month mode "MMM yy", both in the default
        // locale, matching the labels built by buildDayLabels and buildMonthLabels so map lookups
        // succeed.
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd");
            if (mode == 2) {
                format = new SimpleDateFormat("MMM yy");
            } else if (mode == 1) {
                return timeStamp + "";
            }
            return format.format(new Date(timeStamp));

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The distance ring is always set full when a value is shown. The text uses two decimals of
     * AppUtils2.metersToMiles.
     */
    private void showDistance(final float distance) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // String.format with the default locale can write a comma as the decimal
                    // separator, which Float.parseFloat rejects, so the catch falls back to
                    // DecimalFormat with at most two fraction digits. On the normal path the
                    // parsed value is reformatted with the locale's grouping and fitted into the
                    // distance placeholder.
                    final DecimalFormat df = new DecimalFormat();
                    distanceProgress.setProgress(1f);
                    df.setMaximumFractionDigits(2);

                    final NumberFormat mile = NumberFormat.getInstance(Locale.getDefault());
                    final String mileTxt = String.format(
                            Locale.getDefault(), "%.2f",
                            AppUtils2.metersToMiles(
                                    distance
                            )
                    );
                    try {
                        if (!TextUtils.isEmpty(mileTxt)) {
                            final float value = Float.parseFloat(mileTxt);
                            distanceText.setText(String.format(
                                    Locale.getDefault(),
                                    getString(R.string.placeholder_dist)
                                    , mile.format(value)));
                        }
                    } catch (final Exception e) {
                        distanceText.setText(df.format(
                                AppUtils2.metersToMiles(
                                        distance)));
                    }
                }
            });
        }
    }

    public DataReadRequest buildDistanceRequest(final String startDate,
                                                final String endDate) {
        final long start = parseDateMillis(startDate, true);
        final long end = parseDateMillis(endDate, false);

        final DataSource estimatedDistanceSource = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.AGGREGATE_DISTANCE_DELTA)
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setType(1)
                .setStreamName("merge_distance_delta")
                .build();

        final DataReadRequest readRequest =
                new DataReadRequest.Builder()
                        .aggregate(estimatedDistanceSource)
                        .bucketByTime(1, TimeUnit.DAYS)
                        .setTimeRange(start, end, TimeUnit.MILLISECONDS)
                        .build();
        return readRequest;
    }

    // Reads the distance for the selected period and shows it
    private void fetchDistance(
            final int mode, final String startDate, final String endDate) {
        // Week and month ranges start at the join day's midnight instead of the period start when
        // AppUtils2 reports the join date as falling in the current week or month. Only week mode
        // shows a loading dialog here.
        DataReadRequest distanceReadRequest = null;
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        if (mode == 2) {
            String start = startDate;
            if (joinDateMillis > 0 && AppUtils2.isSameMonth(joinDateMillis)) {
                start = dayBoundaryString(joinDateMillis, false);
            }
            distanceReadRequest = buildDistanceRequest(start, endDate);
        } else if (mode == 1) {
            LoadingDialog.show(requireActivity());
            String start = startDate;
            if (joinDateMillis > 0 && AppUtils2.isSameWeek(joinDateMillis)) {
                start = dayBoundaryString(joinDateMillis, false);
            }
            distanceReadRequest = buildDistanceRequest(start, endDate);
        } else {
            distanceReadRequest = buildDistanceRequest(startDate, endDate);
        }

        // Access is checked for both distance types only; without it the card is hidden and no
        // read is made.
        final FitnessOptions options =
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 0)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                        .build();

        if (
                GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(requireActivity()),
                        options
                )
        ) {
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());
            Objects.requireNonNull(account);
            Fitness.getHistoryClient(requireActivity(), account).readData(distanceReadRequest)
                    .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(final DataReadResponse ds) {
                            // All three modes sum the buckets and show the result the same way;
                            // the period only shaped the request.
                            if (mode == 1) {
                                final float finalValue = sumBuckets(ds);
                                showDistance(finalValue);
                            } else if (mode == 2) {
                                final float finalValue = sumBuckets(ds);
                                showDistance(finalValue);
                            } else {
                                final float finalValue = sumBuckets(ds);
                                showDistance(finalValue);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception exception) {
                            if (!isAdded()) {
                                return;
                            }
                            final String message = exception.getMessage();
                            Objects.requireNonNull(message);
                            if (message.contains(requireActivity().getString(R.string.code_5000))) {
                                requestLocationPermission();

                            } else if (exception.getMessage().contains(
                                    requireActivity().getString(
                                            R.string.client_error
                                    )
                            )) {
                                hideCardView(true);
                            } else {
                                Toast.makeText(requireActivity(),
                                        "Something went wrong. Unable to connect with Google " +
                                                "Services."
                                        , Toast.LENGTH_SHORT)
                                        .show();
                                hideCardView(false);
                            }
                        }
                    });
        } else {
            hideCardView(false);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(final View view) {
        // Shows a loading dialog that later read or API callbacks dismiss. The button ids map to
        // modes as btn_month to week, btn_year to month and anything else to day, matching the tab
        // styling in the select methods. Each branch logs the tapped button, sets chartMode and
        // restyles and reloads.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.showLoading(getActivity(), false);
        }
        previousChartMode = chartMode;
        switch (view.getId()) {
            case R.id.btn_month:
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick",
                        getString(R.string.week),
                        "InScreenUIOptions",
                        "History"
                );
                chartMode = 1;
                selectWeekTab();
                break;
            case R.id.btn_year:
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick",
                        getString(R.string.month),
                        "InScreenUIOptions",
                        "History"
                );
                chartMode = 2;
                selectMonthTab();
                break;
            default:
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick",
                        getString(R.string.day),
                        "InScreenUIOptions",
                        "History"
                );
                chartMode = 0;
                selectDayTab();
        }
        trackTabClick();
    }

    /**
     * Reports the navigation with names for the current and previous modes and the elapsed time
     * from AppRaterFragment.getResumeElapsedMillis; any exception is logged.
     */
    private void trackTabClick() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                final String curState = periodName(chartMode);
                final String prevState = periodName(previousChartMode);
                AnalyticsEvents.logNavigateWithScreenId(getActivity(), "wellness", curState, prevState, "ButtonClick",
                        AppRaterFragment.getResumeElapsedMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names reported to analytics: 0 gives "monthSelected", 2 gives "yearSelected" and any other
     * value "weekSelected".
     */
    private String periodName(final int mode) {
        if (mode == 0) return "monthSelected";
        if (mode == 2) return "yearSelected";
        return "weekSelected";
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(final Entry e, final Highlight h) {
        if (e != null) {
            AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                    "ButtonClick",
                    "barClick",
                    "InScreenUIOptions",
                    "History"
            );
            final BarEntry barEntry = (BarEntry) e;
            final int buckets = (int) barEntry.getX();
            final float finalValue = barEntry.getY();
            if (SecurePrefs.getInstance().getBoolean("is_family_user", false)) {
                if (finalValue > 0) {
                    stepsProgress.setProgress(100f);
                    stepsText.setText(String.format("%s", finalValue));
                } else {
                    stepsProgress.setProgress(0f);
                    stepsText.setText(String.format("%s", finalValue));
                }
                challengeLabel.setVisibility(View.INVISIBLE);
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    LoadingDialog.showLoading(getActivity(), false);
                }
                loadSelectedRange(buckets);
                challengeLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default locale, used to tag the step count sent from
     * fetchSteps.
     */
    public String todayString() {
        try {
            final Date dateTime = new Date();
            final SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return format.format(dateTime);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Midnight today in local time, built by formatting today's date, appending " 00:00:00" and
     * parsing it back; returns 0 on failure.
     */
    public long todayStartMillis() {
        try {
            final SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final String dateString = format.format(new Date()) + " 00:00:00";
            return parseDateMillis(dateString, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Today's 23:59:59 in local time, used as the end of every step read; returns 0 on failure.
     */
    public long todayEndMillis() {
        try {
            final SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final String dateString = format.format(new Date()) + " 23:59:59";
            return parseDateMillis(dateString, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Midnight on the first day of the current month in local time, via the same format-and-parse
     * step; returns 0 on failure.
     */
    public long monthStartMillis() {
        try {
            final Calendar aCalendar = Calendar.getInstance();
            aCalendar.add(Calendar.MONTH, 0);
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMinimum(
                    Calendar.DAY_OF_MONTH));

            final SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final String dateString = format.format(aCalendar.getTime()) + " 00:00:00";
            return parseDateMillis(dateString, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Digits and colons in a SimpleDateFormat pattern are copied literally, so the output reads
     * "yyyy-MM-dd 00:00:00", or "yyyy-MM-dd 23:59:59" with isEndDate. A timestamp of 0 or below
     * gives an empty string.
     */
    private String dayBoundaryString(final long timeStamp,
                                     final boolean isEndDate) {
        String dateText = "";
        try {
            if (timeStamp > 0) {
                final Calendar calendar = GregorianCalendar.getInstance(
                        Locale.getDefault());
                calendar.setTimeInMillis(timeStamp);
                calendar.add(Calendar.DATE, 0);
                //convert date to string
                SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
                if (isEndDate) {
                    formatter =
                            new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
                }
                dateText = formatter.format(calendar.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateText;
    }

    /**
     * Formats the timestamp's date with a fixed time of day and parses it back, which gives local
     * midnight, or 23:59:59 with isEndDate. A timestamp of 0 or below gives 0.
     */
    private long dayBoundaryMillis(final long timeStamp, final boolean isEndDate) {
        long dateMillisValue = 0;
        try {
            if (timeStamp > 0) {
                final Calendar calendar = GregorianCalendar.getInstance(
                        Locale.getDefault());
                calendar.setTimeInMillis(timeStamp);
                calendar.add(Calendar.DATE, 0);
                //convert date to string
                SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
                if (isEndDate) {
                    formatter =
                            new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
                }
                final String dateString = formatter.format(calendar.getTime());
                if (TextUtils.isEmpty(dateString)) return dateMillisValue;
                dateMillisValue = parseDateMillis(dateString, !isEndDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMillisValue;
    }

    /**
     * The calendar day after the timestamp as "yyyy-MM-dd", or an empty string for 0 or below;
     * loadLeaderboardApi uses it to move a weekly or monthly start to the day after the join date.
     */
    private String nextDayString(final long timeStamp) {
        String dateText = "";
        try {
            if (timeStamp > 0) {
                final Calendar calendar = GregorianCalendar.getInstance(
                        Locale.getDefault());
                calendar.setTimeInMillis(timeStamp);
                calendar.add(Calendar.DATE, 1);
                //convert date to string
                final SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateText = formatter.format(calendar.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateText;
    }

    /**
     * With Monday set as the first day of the week, setting DAY_OF_WEEK to Monday moves the date
     * back to that week's Monday, so a Sunday maps to the Monday six days before it. The result is
     * "MM/dd" with no year, so the same week label in different years maps to one key.
     */
    private String weekStartLabel(final long timeStamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(
                Calendar.MONDAY);
        calendar.setTime(new Date(timeStamp));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        final SimpleDateFormat formatter =
                new SimpleDateFormat("MM/dd");
        return formatter.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Local midnight of the day containing the timestamp; startOfDayMillis(0) returns 0.
     */
    private long startOfDayMillis(final long timeStamp) {
        return dayBoundaryMillis(timeStamp,
                false
        );

    }

    /**
     * Sends one day's step count with request id 62. onSuccess picks up the result, and
     * exceptions are only logged.
     */
    private void loadLeaderboard(final String day, final int steps) {
        try {
            activeRequest = new StepsUpdateRequest(requireActivity(), day, steps);
            activeRequest.updateSteps(62, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long parseDateMillis(final String dateString,
                                final boolean isStartDate) {
        // Parses "yyyy-MM-dd hh:mm:ss" in the default time zone and returns epoch milliseconds;
        // isStartDate does not change the result. Empty input or a string that does not parse
        // gives 0.
        long dateMillisValue = 0;

        if (!TextUtils.isEmpty(
                dateString)) {
            try {
                final SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                format.setTimeZone(
                        TimeZone.getDefault());

                final Date dt = format.parse(dateString);
                if (dt != null) {
                    dateMillisValue = dt.getTime();
                }
            } catch (final ParseException e) {
                e.printStackTrace();
            }
        }
        return dateMillisValue;
    }

    public String monthStartString(final String monthName,
                                   final int year) {
        String dateString = "";
        try {
            final SimpleDateFormat format =
                    new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());
            dateString = ("01-" + monthName + "-" + year);
            final Date dt = format.parse(dateString);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);

            final int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            final int monthNumber = calendar.get(Calendar.MONTH) + 1;
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("dd-MM-yy", Locale.getDefault());

            final Date start = formatter.parse(minDay + "-" + monthNumber + "-" + year);
            final SimpleDateFormat isoFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = isoFormat.format(start);

        } catch (final Exception e) {
            e.printStackTrace();
            dateString = "";
        }
        return dateString;
    }

    public String monthEndString(final String monthName,
                                 final int year) {
        String dateString = "";
        try {
            final SimpleDateFormat format =
                    new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());
            dateString = ("01-" + monthName + "-" + year);
            final Date dt = format.parse(dateString);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);

            final int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            final int monthNumber = calendar.get(Calendar.MONTH) + 1;
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("dd-MM-yy", Locale.getDefault());

            final Date monthEnd = formatter.parse(maxDay + "-" + monthNumber + "-" + year);
            final SimpleDateFormat isoFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = isoFormat.format(monthEnd);

        } catch (final Exception e) {
            e.printStackTrace();
            dateString = "";
        }
        return dateString;
    }

    public void loadLeaderboardApi(final String startDate,
                                   final String endDate, final int type) {

        // The type maps to "daily", "weekly" or "monthly" in the request. For week and month
        // ranges that include the join date, as AppUtils2 reports it, the start becomes the day
        // after the join date, while the end date is passed through. The response comes back to
        // onSuccess with request id 59.
        LoadingDialog.showLoading(getActivity(), false);
        String forType = "daily";
        final long joinDateMillis =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        String start = startDate;
        if (type == 1) {
            if (joinDateMillis > 0 && AppUtils2.isSameWeek(joinDateMillis)) {
                start = nextDayString(joinDateMillis);
            }
            forType = "weekly";
        } else if (type == 2) {
            if (joinDateMillis > 0 && AppUtils2.isSameMonth(joinDateMillis)) {
                start = nextDayString(joinDateMillis);
            }
            forType = "monthly";
        }
        final String end = endDate;
        final LeaderboardDataApi request =
                new LeaderboardDataApi(requireActivity(), start, end, forType);
        request.fetchLeaderboard(59, this);
    }

    @Override
    public void onFailure(final Response response) {

        if (response != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                LoadingDialog.dismissForActivity(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), response.message(),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
            }
        }
    }

    /**
     * Request 59 is the leaderboard, accepted with status 0 or 200 and a non-empty list. Rank is
     * the user's 1-based position in the list and totalSize the list length. The ring fraction is
     * the user's steps over the challenge target, capped at 1: 4000 against 10000 gives 0.4, 15000
     * gives 1, and a zero on either side gives 0. If the user is not in the list, nothing on
     * screen changes.
     */
    public void onSuccess(final APIBaseClass apiResults, final int requestId) {
        LoadingDialog.dismissForActivity(getActivity());
        if (requestId == 59) {
            final LeaderboardDataApi request = (LeaderboardDataApi) apiResults;
            if (request.getLeaderboard() != null) {
                if (
                        request.getLeaderboard() != null
                                && (request.getLeaderboard().getStatus() == 0
                                || request.getLeaderboard().getStatus() == 200)) {
                    final ArrayList<EmployeeActivityDetails> employeeList =
                            request.getLeaderboard().getData();
                    if (employeeList != null && employeeList.size() > 0) {
                        final int totalSize = employeeList.size();
                        final int steps = request.getLeaderboard().getChallenge();
                        float finalStepsCount = 0;
                        final WellnessFragment2.RankedEmployee ranked =
                                findCurrentUserRank(employeeList);
                        if (ranked == null) {
                            return;
                        }
                        final float userSteps = ranked.employee.getSteps();
                        if (userSteps > 0 && steps > 0) {
                            final float base = steps;
                            float stepsVal = userSteps / base;
                            stepsVal = stepsVal > 1 ? 1f : stepsVal;
                            finalStepsCount = stepsVal;
                        }
                        final NumberFormat mile =
                                NumberFormat.getInstance(
                                        Locale.getDefault());
                        stepsProgress.setProgress(finalStepsCount);
                        final String finalCount = mile.format(userSteps);
                        final int rank = ranked.rank;
                        String labelText = String.format(Locale.getDefault(),
                                getString(R.string.
                                        challenge_placeholder), rank, totalSize);
                        // The rank text uses the daily, weekly or monthly wording for the current
                        // mode, with rank and list size filled in.
                        if (chartMode == 1) {
                            labelText = String.format(Locale.getDefault(),
                                    getString(R.string.
                                            challenge_placeholder_weekly), rank, totalSize);
                        } else if (chartMode == 2) {
                            labelText = String.format(Locale.getDefault(),
                                    getString(R.string.
                                            challenge_placeholder_monthly), rank, totalSize);
                        }
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            final String finalLabelText = labelText;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stepsText.setText(finalCount);
                                    challengeLabel.setText(finalLabelText);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private WellnessFragment2.RankedEmployee findCurrentUserRank(
            final ArrayList<EmployeeActivityDetails> employeeList) {
        WellnessFragment2.RankedEmployee result = null;

        if (employeeList != null && employeeList.size() > 0) {
            final String loginId = SecurePrefs.getInstance().getString("USER_ID", "");
            int rankCount = 0;
            for (final EmployeeActivityDetails employee : employeeList) {
                rankCount++;
                if (!TextUtils.isEmpty(loginId) && loginId.equalsIgnoreCase("" + employee.getId())) {
                    result = new WellnessFragment2.RankedEmployee(employee,
                            rankCount
                    );
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onFailure(final APIBaseClass results, final ConnectionResponse response) {
        super.onFailure(results, response);
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onSuccess(final Response results, final int requestId) {
        refreshLayout.setRefreshing(false);
        if (requestId == 62) {
            final StepsUpdateRequest request = activeRequest;
            if (request != null) {
                request.getResponse();
            }
        } else if (requestId == 63) {
            if (leaderboardCall != null) {
                if (leaderboardCall.getResult() != null) {
                    if (leaderboardCall.getResult()
                            .getStatusCode() == 200 || leaderboardCall.getResult()
                            .getStatusCode() == 0) {
                        if (!TextUtils.isEmpty(
                                leaderboardCall.getResult()
                                        .getStartDate())) {
                            final long millis = AppUtils2.parseDateToMillis(leaderboardCall.getResult()
                                    .getStartDate());
                            if (millis != 0) {
                                SecurePrefs.getInstance()
                                        .putLong(
                                                "wellness_join_date", millis
                                        );
                            }
                        }
                        SecurePrefs.getInstance()
                                .putBoolean(
                                        "wellnessConsent", true
                                );
                        SecurePrefs.getInstance()
                                .putBoolean(
                                        "wellnessConsent", true
                                );
                        checkFitPermissions();

                    } else {
                        SecurePrefs.getInstance()
                                .putBoolean(
                                        "wellnessConsent", false
                                );
                        SecurePrefs.getInstance()
                                .putBoolean(
                                        "wellnessConsent", false
                                );
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        refreshLayout.setRefreshing(false);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 199:
                    authPending = false;
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardParent.setVisibility(View.VISIBLE);
                        }
                    });
                    fetchSteps();
                    break;
            }
        } else {
            cardParent.setVisibility(View.GONE);
            Toast.makeText(requireActivity(), "Unable to validate connection request",
                    Toast.LENGTH_SHORT
            ).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pairs the matched employee with their 1-based position in the leaderboard list. As a
     * non-static inner class, each instance is tied to the fragment that created it.
     */
    public class RankedEmployee {
        private EmployeeActivityDetails employee;
        private int rank = 1;

        public RankedEmployee(final EmployeeActivityDetails employee,
                              final int rank) {
            this.employee = employee;
            this.rank = rank;
        }
    }

    /** The history read's success listener; the chart refresh runnables reach this fragment through it. */
    abstract class Owner implements OnSuccessListener<DataReadResponse> {
        /**
         * Inside the anonymous listener built in fetchFitData, this is the Owner, so the runnables
         * constructed there with this receive it and can reach the fragment through host.
         */
        final WellnessFragment2 host = WellnessFragment2.this;
    }
}
