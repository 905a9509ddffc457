package app.fragments;

/**
 * Whenever run, calls performAction(2) on the screen's activity.
 */
class DelayedActionRunnable implements Runnable {
    final Owner screen;

    DelayedActionRunnable(Owner screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.activity.performAction(2);
    }
}
