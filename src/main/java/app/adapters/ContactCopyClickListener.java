/*
 * Handles the Copy item: copies the shared text through the broker adapter, or posts a failure
 * toast to the UI thread when that text is null or empty.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class ContactCopyClickListener implements android.view.MenuItem.OnMenuItemClickListener {

    final ContactContextMenuListener owner;

    ContactCopyClickListener(ContactContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BrokerDetailsAdapter.lastCopiedText)) {
            owner.owner.copyToClipboard(owner.owner.activity, BrokerDetailsAdapter.lastCopiedText);
        } else {
            owner.owner.activity.runOnUiThread(new ContactCopyFailedToast(this));
        }
        // Returning true marks the click as consumed, so it is not passed on.
        return true;
    }
}
