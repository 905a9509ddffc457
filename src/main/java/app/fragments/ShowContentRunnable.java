package app.fragments;

class ShowContentRunnable implements Runnable {
    final BackNavigationCallback parent;

    ShowContentRunnable(BackNavigationCallback backNavigationCallback) {
        this.parent = backNavigationCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 8 is View.GONE and 0 is View.VISIBLE: the card leaves the layout and the "configure"
        // message shows.
        this.parent.owner.fragment.cardContainer.setVisibility(8);
        this.parent.owner.fragment.configureMessage.setVisibility(0);
    }
}
