package app.fragments;

class ShowContentRunnable implements Runnable {
    final BackNavigationCallback parent;

    ShowContentRunnable(BackNavigationCallback backNavigationCallback) {
        this.parent = backNavigationCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 8 is View.GONE and 0 is View.VISIBLE: the scroll view leaves the layout and the app name
        // shows.
        this.parent.owner.fragment.scrollView.setVisibility(8);
        this.parent.owner.fragment.appNameView.setVisibility(0);
    }
}
