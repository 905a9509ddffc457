/*
 * Shows the owner's empty view when its adapter is null or has zero items and hides it otherwise,
 * reading the count only when run.
 */
package app.fragments;

import android.view.View;

class LayoutVisibilityTask implements Runnable {
    final ListRefresher holder;

    LayoutVisibilityTask(ListRefresher holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (this.holder.owner.adapter == null || this.holder.owner.adapter.getItemCount() == 0) {
            this.holder.owner.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.holder.owner.emptyView.setVisibility(View.GONE);
        }
    }
}
