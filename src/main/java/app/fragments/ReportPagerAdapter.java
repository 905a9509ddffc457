/*
 * Supplies the leaderboard pager with three pages and their tab titles. getItem takes each page
 * from its fragment class's getInstance, passing the shared LeaderboardFragment.pager and the
 * consent flag held since construction. getPageTitle reads a string resource through the activity.
 */
package app.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.recode.woodruff.R;

/**
 * The three leaderboard tabs: daily, weekly and monthly. Each page is its fragment's shared
 * instance, told whether the wellness consent was accepted.
 */
class ReportPagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;
    private final boolean consentAccepted;

    ReportPagerAdapter(Activity activity, boolean consentAccepted, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.consentAccepted = consentAccepted;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1 is weekly and 2 is monthly; position 0, and any other value, falls through to
        // the daily page.
        if (position == 1) {
            return WeeklyLeaderboardFragment.getInstance(LeaderboardFragment.pager, consentAccepted);
        } else if (position == 2) {
            return MonthlyLeaderboardFragment.getInstance(LeaderboardFragment.pager, consentAccepted);
        }
        return DailyFragment.getInstance(LeaderboardFragment.pager, consentAccepted);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array is indexed by position, so only 0 to 2 are valid; getCount's 3 keeps the pager
        // within that range.
        int[] titles = {R.string.key_daily, R.string.key_week, R.string.key_month};
        return activity.getString(titles[position]);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
