/*
 * Loads one calendar month of leaderboard results. onResume calls loadData, which shows a loading
 * dialog and requests the dates from startOfMonth to endOfMonth under request code 61, both
 * shifted by LeaderboardFragment.getDayOffset() months. onSuccess and onFailure stop the pull
 * spinner and dismiss the dialog; a valid response also stores its challenge under "monthly" and
 * hands the rows to MonthlyResultsUpdater on the UI thread. Both callbacks touch swipeRefresh, so
 * onCreateView must have run first. A static instance is reused by getInstance and cleared when
 * that fragment is destroyed.
 */
package app.fragments;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.adapters.LeaderboardAdapter;
import app.adapters.OnRefreshListener;
import app.util.AnalyticsEvents;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Single shared fragment that loads one month of leaderboard results. The app takes it from
 * getInstance(); the public constructor is for Android, which rebuilds the fragment after a restart.
 */
public class MonthlyLeaderboardFragment extends AppRaterFragment implements OnRefreshListener {
    /**
     * The shared object handed out by getInstance. onDestroy clears it only when this same object
     * dies, so the next getInstance call builds a fresh fragment.
     */
    private static MonthlyLeaderboardFragment instance;
    /**
     * Written on every getInstance call and again in onResume, from
     * LeaderboardFragment.consentAccepted.
     */
    static boolean needsReload = false;
    LeaderboardAdapter listAdapter;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyText;
    ConstraintLayout headerRow;
    RecyclerView recyclerView;
    MonthlyLeaderboardFragment currentFragment;
    private RelativeLayout parentLayout;

    public MonthlyLeaderboardFragment() {
    }

    /**
     * Creates the fragment on first use and returns the same object afterwards. needsUpdate is
     * copied into needsReload on each call.
     */
    public static MonthlyLeaderboardFragment getInstance(ViewPager viewpager, boolean needsUpdate) {
        try {
            if (instance == null)
                instance = new MonthlyLeaderboardFragment();

            needsReload = needsUpdate;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * The second argument is the challenge value taken from the response. Does nothing once the
     * fragment is no longer attached to an activity.
     */
    private void updateList(ArrayList list, int status) {
        System.gc();
        android.app.Activity activity = getActivity();
        // A response can arrive after the fragment is detached, when getActivity() is null.
        // Returning here avoids posting to a missing activity.
        if (activity == null)
            return;
        activity.runOnUiThread(new MonthlyResultsUpdater(this, list, status));
    }

    @Override
    public void onRefresh() {
        try {
            // Logs the navigation with the month label and the time since resume, then leaves the
            // screen with a back press. Skipped when the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {

                AnalyticsEvents.logNavigate(getActivity(), getActivity().getString(R.string.you),
                        getActivity().getString(R.string.key_month), "InScreenUIOptions", getResumeElapsedMillis());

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
        // Dismiss screen block
        super.onFailure(apiBaseClass, errorResponse);
        // Assumes onCreateView has run, since swipeRefresh is only set there.
        swipeRefresh.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());
    }

    /**
     * Returns the Date of the end of the month.
     */
    public String endOfMonth(int plusGap) {
        try {
            Calendar cal = Calendar.getInstance();
            // plusGap counts months from today. Calendar clamps the day, so from day 31 a gap of 1
            // into a 30-day month lands on day 30 before the end day is set.
            cal.add(Calendar.MONTH, plusGap);
            // getActualMaximum follows the moved month, so February gives 28 or 29 depending on
            // the leap year.
            int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, endDay);

            SimpleDateFormat sdfItem;
            sdfItem = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdfItem.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any exception the empty string is returned, and loadData sends it as a range bound.
        return "";
    }

    @Override
    public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
        // Dismiss screen block
        swipeRefresh.setRefreshing(false);
        LoadingDialog.dismissForActivity(getActivity());

        switch (requestCode) {
            // 61 is the code loadData sends; responses with other codes are ignored.
            case 61:
                LeaderboardDataApi api = (LeaderboardDataApi) apiBaseClass;

                // Status 0 and 200 both count as success. Any other status leaves the list as it
                // was, though the spinner and dialog are already dismissed above.
                if (api.getLeaderboard() != null
                        && api.getLeaderboard() != null
                        && (api.getLeaderboard().getStatus() == 0 || api.getLeaderboard().getStatus() == 200)) {
                    SecurePrefs.getInstance().putInt("monthly", api.getLeaderboard().getChallenge());
                    updateList(api.getLeaderboard().getData(), api.getLeaderboard().getChallenge());
                }

                break;
        }
    }

    public void loadData() {
        LoadingDialog.show(requireActivity());
        // Both bounds use the same offset, so the request covers one whole month. An offset of -1
        // asks for the first through last day of the previous month.
        LeaderboardDataApi api = new LeaderboardDataApi(requireActivity()
                , startOfMonth(LeaderboardFragment.getDayOffset())
                , endOfMonth(LeaderboardFragment.getDayOffset())
                , "monthly");
        api.fetchLeaderboard(61, this);
    }

    /**
     * Returns the Date of the start of the month.
     */
    public String startOfMonth(int plusGap) {

        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, plusGap);
            // For the Gregorian calendar the minimum day is 1, so this moves the date to the first
            // of the month.
            int startDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, startDay);

            SimpleDateFormat sdfItem;
            sdfItem = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdfItem.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentFragment = this;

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

        // Pull-to-refresh reloads through onSwipeRefresh; onRefresh would instead leave the
        // screen.
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        swipeRefresh.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted so it runs after the view is laid out, turning the spinner off once more at that
        // point.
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

        // Dismisses any loading dialog left by a pending loadData, so it does not stay up while
        // the screen is paused.
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        needsReload = LeaderboardFragment.consentAccepted;
        // Every resume sends a fresh request, so returning to this screen reloads the month range
        // each time.
        loadData();

        // Hides the bottom navigation bar, a static view on BaseActivity, while this screen is
        // shown.
        BaseActivity.bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refresh() {
        loadData();
    }
}
