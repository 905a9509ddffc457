/*
 * Menu-item handler that acts on the shared static BenefitsCardAdapter.lastClickedText. Non-empty
 * text goes to the owner's handlePhoneAction together with its activity; otherwise a failure toast
 * is queued on the UI thread.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class FirstMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final PrimaryContextMenuListener parent;

    FirstMenuItemClickListener(PrimaryContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BenefitsCardAdapter.lastClickedText)) {
            parent.owner.handlePhoneAction(parent.owner.activity, BenefitsCardAdapter.lastClickedText);
        } else {
            parent.owner.activity.runOnUiThread(new FirstUnableToastRunnable(this));
        }
        // Returning true marks the menu click as consumed in both branches.
        return true;
    }
}
