/*
 * When run, stops the monthly leaderboard's swipe-to-refresh spinner, and does nothing while
 * swipeRefresh is still null.
 */
package app.fragments;

class RefreshStopRunnable implements Runnable {

    final MonthlyLeaderboardFragment owner;

    RefreshStopRunnable(MonthlyLeaderboardFragment monthlyLeaderboardFragment) {
        owner = monthlyLeaderboardFragment;

    }

    @Override
    public void run() {
        if (owner.swipeRefresh != null)
            owner.swipeRefresh.setRefreshing(false);
    }
}
