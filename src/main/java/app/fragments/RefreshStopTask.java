package app.fragments;

/**
 * Stops the owner's pull-to-refresh spinner. It does nothing while refreshLayout is null.
 */
class RefreshStopTask implements Runnable {

    final LeaderboardFragment2 owner;

    RefreshStopTask(LeaderboardFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.refreshLayout != null)
            owner.refreshLayout.setRefreshing(false);
    }
}
