package app.fragments;

import android.view.View;

/**
 * Hides the empty view when there is more than one item and shows it otherwise, including when items
 * is null.
 */
class VisibilityUpdater implements Runnable {
    final FragmentState outer;

    VisibilityUpdater(FragmentState state) {
        outer = state;
    }

    @Override
    public void run() {
        if (outer.host.items != null && outer.host.items.getItemCount() > 1) {
            outer.host.emptyView.setVisibility(View.GONE);
        } else {
            outer.host.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
