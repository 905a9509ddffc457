/*
 * Keeps the leaderboard's date label and data in step with the ViewPager. While a page scrolls, it
 * resets the shared dayOffset to 0 and labels the page: page 1 gets the week range, page 2 the
 * month, and any other page the day. It then refreshes that page's fragment. On selection it
 * records the previous and current tab and logs the change. Both paths end with an asynchronous
 * consent fetch.
 */
package app.fragments;

import androidx.viewpager.widget.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final LeaderboardFragment owner;

    TabPageChangeListener(LeaderboardFragment leaderboardFragment) {
        this.owner = leaderboardFragment;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reset before the label calls so each label shows the current period.
        LeaderboardFragment.dayOffset = 0;
        if (position == 1) {
            owner.dateTimeLabel.setText(owner.weekRangeLabel(LeaderboardFragment.dayOffset));

            WeeklyLeaderboardFragment.getInstance(LeaderboardFragment.pager, LeaderboardFragment.consentAccepted).refresh();
        }
        else
        if (position == 2) {
            owner.dateTimeLabel.setText(owner.monthLabel(LeaderboardFragment.dayOffset));

            MonthlyLeaderboardFragment.getInstance(LeaderboardFragment.pager, LeaderboardFragment.consentAccepted).refresh();

        } else {
            owner.dateTimeLabel.setText(owner.dayLabel(LeaderboardFragment.dayOffset));

            DailyFragment.getInstance(LeaderboardFragment.pager, LeaderboardFragment.consentAccepted).refreshData();
        }
        owner.fetchConsentAsync();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        owner.previousPage = owner.selectedTab;
        owner.selectedTab = position;
        LeaderboardFragment.dayOffset = 0;
        owner.logTabChange();
        owner.fetchConsentAsync();
    }
}
