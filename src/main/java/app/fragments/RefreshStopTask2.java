/*
 * Turns off the weekly leaderboard's pull-to-refresh indicator when run, skipping the call if
 * swipeRefresh has not been set.
 */
package app.fragments;

class RefreshStopTask2 implements Runnable {


    final WeeklyLeaderboardFragment owner;

    RefreshStopTask2(WeeklyLeaderboardFragment weeklyLeaderboardFragment) {
        owner = weeklyLeaderboardFragment;

    }

    @Override
    public void run() {
        if (owner.swipeRefresh != null)
            owner.swipeRefresh.setRefreshing(false);
    }
}
