package app.fragments;

/**
 * Calls refresh(1) on the owner's host when run.
 */
class ParentTaskRunner implements Runnable {
    final Owner outer;

    ParentTaskRunner(Owner owner) {
        outer = owner;
    }

    @Override
    public void run() {
        outer.host.refresh(1);
    }
}
