package app.fragments;

import android.view.View;

class ShowContentRunnable implements Runnable {
    final BackNavigationCallback parent;

    ShowContentRunnable(BackNavigationCallback backNavigationCallback) {
        this.parent = backNavigationCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The card leaves the layout and the "configure" message shows.
        this.parent.owner.fragment.cardContainer.setVisibility(View.GONE);
        this.parent.owner.fragment.configureMessage.setVisibility(View.VISIBLE);
    }
}
