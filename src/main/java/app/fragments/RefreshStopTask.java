/*
 * Runnable that turns off the refreshing state of its DailyFragment's refreshLayout, doing nothing
 * while that field is null.
 */
package app.fragments;

class RefreshStopTask implements Runnable {

    final DailyFragment owner;

    RefreshStopTask(DailyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.refreshLayout != null)
            owner.refreshLayout.setRefreshing(false);
    }
}
