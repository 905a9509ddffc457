/*
 * Handles the Call item: passes BenefitsCardAdapter.lastClickedText to handlePhoneAction, or posts
 * a failure toast to the UI thread when that text is null or empty.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class SecondaryCallClickListener implements android.view.MenuItem.OnMenuItemClickListener {

    final SecondaryContextMenuListener owner;

    SecondaryCallClickListener(SecondaryContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BenefitsCardAdapter.lastClickedText)) {
            owner.owner.handlePhoneAction(owner.owner.activity, BenefitsCardAdapter.lastClickedText);
        } else {
            owner.owner.activity.runOnUiThread(new SecondaryCallFailedToast(this));
        }
        // Returning true marks the click as consumed.
        return true;
    }
}
