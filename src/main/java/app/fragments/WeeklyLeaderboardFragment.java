/*
 * Loads one week of leaderboard results. onResume calls loadData, which shows a loading dialog and
 * requests startOfWeek to endOfWeek under request code 60, both shifted by
 * LeaderboardFragment.getDayOffset() weeks. A valid response stores its challenge under "weekly"
 * and hands the rows to WeeklyResultsUpdater on the UI thread. Week bounds come from
 * LocaleWeekFormatter on API 26 and later, and from a Monday-based Calendar calculation before
 * that. After each new view, the first onResume that finds a RecyclerView re-sets its adapter. A
 * static instance is reused by getInstance and cleared when that fragment is destroyed.
 */
package app.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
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

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.LeaderboardDataApi;
import com.tarento.android.bean.ConnectionResponse;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.adapters.LeaderboardAdapter;
import app.adapters.OnRefreshListener;
import app.util.AnalyticsEvents;
import app.util.LocaleWeekFormatter;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class WeeklyLeaderboardFragment extends AppRaterFragment implements OnRefreshListener {
    private static WeeklyLeaderboardFragment instance;
    /**
     * Set in onResume from LeaderboardFragment.consentAccepted.
     */
    static boolean pendingRefresh;
    /**
     * Static, so it is shared by every instance. onCreateView sets it, and the next onResume that
     * finds a RecyclerView clears it.
     */
    private static boolean needsAdapterReset = false;

    LeaderboardAdapter listAdapter;
    SwipeRefreshLayout swipeRefresh;
    WeeklyLeaderboardFragment currentFragment;
    TextView emptyText;
    ConstraintLayout headerRow;
    RecyclerView recyclerView;
    private RelativeLayout parentLayout;

    public WeeklyLeaderboardFragment() {
    }

    /**
     * Creates the fragment on first use and returns the same object afterwards.
     */
    public static WeeklyLeaderboardFragment getInstance(ViewPager viewpager, boolean needsUpdate) {
        try {
            if (instance == null)
                instance = new WeeklyLeaderboardFragment();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Runs the list update on the UI thread. Skipped when the fragment is detached.
     */
    private void updateList(ArrayList list, int challenge) {
        System.gc();
        Activity activity = getActivity();
        // A detached fragment has no activity to post to, so late responses are dropped here.
        if (activity == null)
            return;
        activity.runOnUiThread(new WeeklyResultsUpdater(this, list, challenge));
    }

    @Override
    public void onRefresh() {
        try {
            // Logs the navigation with the week label and the time since resume, then leaves the
            // screen with a back press. Skipped when the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {

                AnalyticsEvents.logNavigate(getActivity(), getActivity().getString(R.string.you),
                        getActivity().getString(R.string.key_week), "InScreenUIOptions", getResumeElapsedMillis());

                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The pull-to-refresh callback; onRefresh belongs to the adapter's OnRefreshListener.
    public void onSwipeRefresh() {
        loadData();
    }

    @Override
    public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {
        super.onFailure(apiBaseClass, errorResponse);
        // Assumes onCreateView has run, since swipeRefresh is only set there.
        swipeRefresh.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
        // Dismiss screen block
        swipeRefresh.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());

        switch (requestCode) {
            // 60 is the code loadData sends; responses with other codes are ignored.
            case 60:
                LeaderboardDataApi api = (LeaderboardDataApi) apiBaseClass;

                // Status 0 and 200 both count as success; otherwise the list is left unchanged.
                if (api.getLeaderboard() != null
                        && api.getLeaderboard() != null
                        && (api.getLeaderboard().getStatus() == 0 || api.getLeaderboard().getStatus() == 200)) {
                    // The challenge is stored under "weekly" and also passed on to
                    // WeeklyResultsUpdater through updateList.
                    SecurePrefs.getInstance().putInt("weekly", api.getLeaderboard().getChallenge());
                    updateList(api.getLeaderboard().getData(), api.getLeaderboard().getChallenge());
                }

                break;
        }
    }

    public void loadData() {
        LoadingDialog.show(requireActivity());
        // The shared offset is counted in weeks here; for example, -1 asks for the previous week's
        // start and end.
        LeaderboardDataApi api = new LeaderboardDataApi(requireActivity()
                , startOfWeek(LeaderboardFragment.getDayOffset())
                , endOfWeek(LeaderboardFragment.getDayOffset())
                , "weekly");
        api.fetchLeaderboard(60, this);
    }

    /**
     * Returns the Date of the end of the week.
     */
    public String endOfWeek(int plusGap) {

        try {
            // java.time's LocalDate exists only from API 26 (O), so older devices take the
            // Calendar branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocaleWeekFormatter formatter = new LocaleWeekFormatter(Locale.getDefault());
                LocalDate endOfWeek = formatter.getWeekEnd().plusWeeks(plusGap);

                return LocaleWeekFormatter.format(endOfWeek);
            } else {
                Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                // Steps back to Monday. On a Sunday DAY_OF_WEEK is 1, so (1 - 2 + 7) % 7 = 6 days
                // back reaches the previous Monday; the +7 keeps the value non-negative before the
                // remainder.
                calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7));
                calendar.add(Calendar.WEEK_OF_YEAR, plusGap);
                // Monday plus six days gives Sunday, so this branch's range runs Monday to Sunday.
                calendar.add(Calendar.DATE, 6); // Assuming Monday is start day.

                SimpleDateFormat sdfItem;
                sdfItem = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return sdfItem.format(calendar.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any exception the empty string is returned and sent as the range end.
        return "";
    }

    /**
     * Returns the Date of the start of the week.
     */
    public String startOfWeek(int plusGap) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocaleWeekFormatter formatter = new LocaleWeekFormatter(Locale.getDefault());
                LocalDate startOfWeek = formatter.getWeekStart().plusWeeks(plusGap);

                return LocaleWeekFormatter.format(startOfWeek);
            } else {
                // This branch moves back to Monday of the current week, then adds plusGap in weeks.
                Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                // A Wednesday gives DAY_OF_WEEK 4, so (4 - 2 + 7) % 7 = 2 days back. On a Monday
                // the result is 0 and the date stays.
                calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7));
                calendar.add(Calendar.WEEK_OF_YEAR, plusGap);

                SimpleDateFormat sdfItem;
                sdfItem = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Only the date is formatted, so the time of day kept in the Calendar does not
                // matter.
                return sdfItem.format(calendar.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentFragment = this;

        // Marks that the next onResume must re-set the adapter on this new view.
        needsAdapterReset = true;

        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);

        // Set up the RecyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        parentLayout = view.findViewById(R.id.parent_relative);
        parentLayout.setVisibility(View.VISIBLE);


        emptyText = view.findViewById(R.id.empty_list_tv);
        emptyText.setVisibility(View.GONE);

        headerRow = view.findViewById(R.id.header_row);
        headerRow.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.leaderboard_recycler_view);
        recyclerView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = view.findViewById(R.id.swipe_leaderboard_container);

        swipeRefresh.setRefreshing(false);

        // Pull-to-refresh reloads through onSwipeRefresh; onRefresh would leave the screen
        // instead.
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        swipeRefresh.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted so it runs after layout and turns the spinner off once more.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog from a pending loadData when the screen pauses.
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, so destroying an older copy
        // does not drop the current one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        pendingRefresh = LeaderboardFragment.consentAccepted;
        // Every resume sends a fresh request for the week range, before the bottom bar is hidden.
        loadData();

        BaseActivity.bottomNavigationView.setVisibility(View.GONE);

        // Setting the adapter again makes the RecyclerView re-bind its rows
        // when this fragment is brought back after the view was created.
        if (needsAdapterReset) {
            // Returning here leaves the flag set, so a later resume tries again.
            if (recyclerView == null)
                return;
            needsAdapterReset = false;

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // If no adapter has been set yet, getAdapter() returns null and null is set back,
            // leaving the list empty.
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refresh() {
        loadData();
    }
}
