package app.fragments;

/**
 * Calls refreshChart(0), the daily chart, on the owner's host when run.
 */
class ActivityRunnable implements Runnable {
    final WellnessFragment2.Owner owner;

    ActivityRunnable(WellnessFragment2.Owner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.host.refreshChart(0);
    }
}
