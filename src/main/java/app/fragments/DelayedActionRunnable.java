package app.fragments;

/**
 * Whenever run, calls refreshChart(2) on the screen's fragment.
 */
class DelayedActionRunnable implements Runnable {
    final WellnessFragment2.Owner screen;

    DelayedActionRunnable(WellnessFragment2.Owner screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.host.refreshChart(2);
    }
}
