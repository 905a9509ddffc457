/*
 * Menu-item handler that acts on the shared static BenefitsCardAdapter.lastClickedText. Non-empty
 * text goes to the owner's copyToClipboard together with its activity; otherwise a failure toast
 * is queued on the UI thread.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class SecondMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final PrimaryContextMenuListener parent;

    SecondMenuItemClickListener(PrimaryContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BenefitsCardAdapter.lastClickedText)) {
            parent.owner.copyToClipboard(parent.owner.activity, BenefitsCardAdapter.lastClickedText);
        } else {
            parent.owner.activity.runOnUiThread(new SecondUnableToastRunnable(this));
        }
        // Returning true marks the menu click as consumed in both branches.
        return true;
    }
}
