/*
 * Shows the daily step leaderboard and reads the same day's steps from Google Fit. Each resume
 * reloads the leaderboard: fetchLeaderboard sends request 59 with a day string built from
 * LeaderboardFragment.getDayOffset. onSuccess saves the challenge value and hands the rows to
 * DailyListUpdateTask on the UI thread. refreshData also runs fetchDaySteps, which turns the same
 * offset into local 00:00:00 and 23:59:59 millis, builds a one-day aggregated step read and passes
 * the result to ValueResultCallback, while totalSteps and sumStepsInSet add up the step values of
 * such a response. getInstance hands out one shared instance, which onDestroy clears.
 */
package app.fragments;

import okhttp3.Response;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.LeaderboardDataApi;
import com.tarento.android.bean.ConnectionResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.adapters.LeaderboardAdapter;
import app.adapters.OnRefreshListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import app.date.CalendarDay;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.result.DataReadResponse;
import callbacks.ApiCallback;
import app.network.StepsUpdateRequest;
import app.time.DateTimeHelper;
import app.util.AnalyticsEvents;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Takes two callback shapes: the APIBaseClass onSuccess/onFailure pair for the leaderboard
 * request, and the okhttp Response pair for the request sent by startTask.
 */
public class DailyFragment extends AppRaterFragment
        implements
        OnRefreshListener,
        ApiCallback {

    /**
     * The app takes this fragment from getInstance; the public constructor is for Android, which
     * rebuilds the fragment after a restart.
     */
    private static DailyFragment instance;
    /**
     * Static, so every DailyFragment shares it; getInstance overwrites it from its argument and
     * onResume copies it from LeaderboardFragment.consentAccepted.
     */
    static boolean consentAccepted = false;

    private RelativeLayout parentLayout;

    ConstraintLayout headerRow;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LeaderboardAdapter adapter;
    TextView emptyText;
    DailyFragment currentFragment;
    /**
     * Held after startTask so the request-62 success callback can read the same request's
     * response; each startTask call replaces it.
     */
    private StepsUpdateRequest pendingTask;

    public DailyFragment() {
    }

    /**
     * Request code 62 must match the check in onSuccess. Failures are only printed.
     */
    final void startTask(String dateStr, int days) {
        try {
            // requireActivity throws when the fragment is detached, and that exception also ends
            // in the catch below.
            pendingTask = new StepsUpdateRequest(
                    requireActivity(),
                    dateStr,
                    days
            );
            pendingTask.updateSteps(62, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the values of every field of every data point in the set.
     */
    private float sumStepsInSet(DataSet dataSet) {
        // Each value is read as an int and added into a float; points of 120 and 300 steps give
        // 420.0. An exception partway through skips the remaining points, and the partial total is
        // still returned.
        float totalSteps = 0.0f;
        try {

            for (DataPoint dp : dataSet.getDataPoints()) {
                // Every field of the point's data type is added, so a type with several int fields
                // contributes all of them.
                for (Field field : dp.getDataType().getFields()) {
                    totalSteps += dp.getValue(field).asInt();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSteps;

    }

    private long dayBoundaryMillis(long timeMillis, boolean endOfDay) {
        // Zero or negative input skips the conversion and returns 0, as does any exception.
        if (timeMillis > 0) {
            try {
                Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(timeMillis);
                cal.add(Calendar.DAY_OF_MONTH, 0);

                // Formatting with fixed time text snaps any moment to its day's start, and the
                // endOfDay pattern gives 23:59:59 of the same local day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());

                if (endOfDay) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
                }

                String startOrEndDate = formatter.format(cal.getTime());
                if (!TextUtils.isEmpty(startOrEndDate)) {
                    // Parsing the text back through parseDateMillis yields millis in the default
                    // time zone, e.g. any time during a day becomes that day's local midnight.
                    return parseDateMillis(startOrEndDate, !endOfDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private String buildDateString(int numberOfDays) {
        // Stays empty when DateTimeHelper throws.
        String dateStringFormat = "";
        try {
            CalendarDay dateTimeX = DateTimeHelper.now()
                    .withDayOffset(numberOfDays);

            int day = dateTimeX.getDay();
            int year = dateTimeX.getYear();
            // Only the month gets a leading zero: month 3, day 7 of year Y gives Y-03-7, and month
            // 11, day 25 gives Y-11-25.
            dateStringFormat = dateTimeX.getMonth() < 10 ?
                    year + "-0" + dateTimeX.getMonth() + "-" + day :
                    year + "-" + dateTimeX.getMonth() + "-" + day;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dateStringFormat;
    }

    private void fetchDaySteps() {
        // The millis and the day string come from the same LeaderboardFragment offset, so the Fit
        // read and its date label refer to one day.
        long dayInMillis = getDayTimestamp(LeaderboardFragment.getDayOffset());
        String dateString = buildDateString(LeaderboardFragment.getDayOffset());
        // A failed conversion gives 0 for that bound, and the request is still built with it.
        long startMillis = dayBoundaryMillis(dayInMillis, false);
        long endMillis = dayBoundaryMillis(dayInMillis, true);

        DataReadRequest readRequest = buildReadRequest(
                startMillis,
                endMillis
        );

        if (readRequest != null) {
            readStepsFromFit(dateString, readRequest);
        }
    }

    private long getDayTimestamp(int numberOfDays) {
        // Starts from the current time, so a failure in the offset call falls back to now.
        long timestamp = DateTimeHelper.now().getMillis();
        try {
            timestamp = DateTimeHelper.now()
                    .withDayOffset(numberOfDays)
                    .getMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return timestamp;
    }

    public static DailyFragment getInstance(ViewPager pager, boolean consentAccepted) {
        try {
            // One instance is reused until onDestroy clears it.
            if (instance == null) {
                instance = new DailyFragment();
            }
            // Set on every call, even when an existing instance is returned.
            DailyFragment.consentAccepted = consentAccepted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static DataReadRequest buildReadRequest(long startTimeMillis, long endTimeMillis) {
        // Reads step deltas from the estimated_steps stream of the com.google.android.gms package,
        // with source type 1, the derived type.
        DataSource tapSource = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(1)
                .setStreamName("estimated_steps")
                .build();
        // Aggregating into one-day buckets over a start-of-day to end-of-day range gives a single
        // bucket holding that day's total.
        return new DataReadRequest.Builder()
                .aggregate(tapSource)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimeMillis, endTimeMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    private void readStepsFromFit(String date, DataReadRequest readRequest) {
        // A one-element array, so the success callback that receives it shares one total with this
        // method.
        float[] sumOfSteps = new float[]{0.0f};
        FitnessOptions fitOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();

        // When the last signed-in account lacks these step permissions, nothing is read and no
        // callback fires.
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitOptions)) {

            Fitness.getHistoryClient(
                            requireActivity(),
                            Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity()))
                    )
                    .readData(readRequest)
                    .addOnSuccessListener(new ValueResultCallback(this, sumOfSteps, date))
                    .addOnFailureListener(new NoOpFailureListener(this));
        }

    }

    private void showLeaderboard(final ArrayList items, final int challenge) {
        System.gc();

        // Returns quietly when detached, because the list update needs the activity to reach the
        // UI thread.
        if (getActivity() == null) {
            return;
        }
        // The adapter and views change only on the main thread, as Android requires for views.
        getActivity().runOnUiThread(new DailyListUpdateTask(
                this,
                items,
                challenge
        ));
    }

    @Override
    public void onRefresh() {
        // Reached through the adapter's OnRefreshListener. It logs a navigation with the time
        // since resume and then goes back, and it does nothing once the activity is finishing.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AnalyticsEvents.logNavigate(
                        getActivity(),
                        getActivity().getString(R.string.you),
                        getActivity().getString(R.string.key_daily),
                        "InScreenUIOptions",
                        getResumeElapsedMillis()
                );

                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The pull-to-refresh callback; onRefresh belongs to the adapter's OnRefreshListener.
    public void onSwipeRefresh() {
        // Reloads only the leaderboard, not the Fit steps.
        fetchLeaderboard();
    }

    @Override
    public void onFailure(APIBaseClass apiBase, ConnectionResponse response) {
        super.onFailure(apiBase, response);

        // Stops the pull-to-refresh spinner and the loading dialog whichever request failed.
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onSuccess(APIBaseClass apiBase, int requestCode) {

        refreshLayout.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());

        // 59 is the code fetchLeaderboard sends; any other code only clears the spinner and the
        // dialog.
        if (requestCode == 59) {
            LeaderboardDataApi dataApi = (LeaderboardDataApi) apiBase;

            // Status 0 and status 200 both count as success, and any other status leaves the list
            // as it was.
            if (dataApi.getLeaderboard() != null
                    && dataApi.getLeaderboard() != null
                    && (
                    dataApi.getLeaderboard().getStatus() == 0
                            || dataApi.getLeaderboard().getStatus() == 200
            )
            ) {
                // The challenge value is stored under the key daily before the list is shown.
                SecurePrefs.getInstance()
                        .putInt("daily", dataApi.getLeaderboard().getChallenge());

                showLeaderboard(dataApi.getLeaderboard().getData(), dataApi.getLeaderboard().getChallenge());
            }
        }
    }

    public long parseDateMillis(String dateStr, boolean endMillis) {
        // Parses in the default time zone; empty text, or text that fails to parse, gives 0.
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                formatter.setTimeZone(TimeZone.getDefault());
                Date date = formatter.parse(dateStr);

                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        currentFragment = this;


        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        parentLayout = view.findViewById(R.id.parent_relative);
        // Only the outer layout starts visible; the header, list and empty text stay hidden until
        // a leaderboard result decides which to show.
        parentLayout.setVisibility(View.VISIBLE);

        emptyText = view.findViewById(R.id.empty_list_tv);
        emptyText.setVisibility(View.GONE);

        headerRow = view.findViewById(R.id.header_row);
        headerRow.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.leaderboard_recycler_view);
        recyclerView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = view.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        // A swipe calls onSwipeRefresh, which reloads the leaderboard.
        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // Posted to the view's message queue, so it runs after the current layout work rather than
        // at once.
        refreshLayout.post(new RefreshStopTask(this));
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Dismissed so that a request still in flight does not leave its dialog over the next
        // screen.
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the leaderboard and shows the loading dialog.
        fetchLeaderboard();

        consentAccepted = LeaderboardFragment.consentAccepted;

        // Hides the static bottom navigation of BaseActivity on each resume.
        BaseActivity.bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only when it is this one, so the next getInstance call builds
        // a fresh fragment.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onFailure(Response response) {
    }

    @Override
    public void onSuccess(Response response, int requestCode) {

        // Any okhttp success stops the spinner; only request 62 from startTask goes further.
        refreshLayout.setRefreshing(false);

        if (requestCode == 62) {
            if (pendingTask != null) {
                pendingTask.getResponse();
            }

        }

    }

    public void fetchLeaderboard() {
        // Closed again by onSuccess, onFailure or onPause.
        LoadingDialog.show(requireActivity());
        // The same day string is passed as both ends of the range, so one offset asks for exactly
        // one day.
        LeaderboardDataApi dataApi = new LeaderboardDataApi(
                requireActivity(),
                buildDateString(LeaderboardFragment.getDayOffset()),
                buildDateString(LeaderboardFragment.getDayOffset()),
                "daily"
        );
        dataApi.fetchLeaderboard(59, this);
    }

    public float totalSteps(DataReadResponse dataReadResponse) {
        float totalSteps = 0.0f;
        // Buckets are used when present, and loose data sets are summed only when there are no
        // buckets, so nothing is counted twice; one bucket with data sets of 800 and 200 gives
        // 1000.0.
        if (dataReadResponse.getBuckets().size() > 0) {
            for (Bucket bucket : dataReadResponse.getBuckets()) {
                for (DataSet dataSet : bucket.getDataSets()) {
                    totalSteps += sumStepsInSet(dataSet);
                }
            }
        } else if (dataReadResponse.getDataSets().size() > 0) {
            for (DataSet dataSet : dataReadResponse.getDataSets()) {
                totalSteps += sumStepsInSet(dataSet);
            }
        }

        return totalSteps;
    }

    public void refreshData() {
        // Both calls start asynchronous work and return at once, and neither waits for the other.
        fetchDaySteps();
        fetchLeaderboard();
    }
}
