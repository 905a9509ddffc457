package app.fragments;

/**
 * Calls refreshChart(1) on the owner's host when run.
 */
class ParentTaskRunner implements Runnable {
    final WellnessFragment2.Owner outer;

    ParentTaskRunner(WellnessFragment2.Owner owner) {
        outer = owner;
    }

    @Override
    public void run() {
        outer.host.refreshChart(1);
    }
}
