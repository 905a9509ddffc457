/*
 * Handles the call item of a context menu. If BrokerDetailsAdapter.lastCopiedText is not empty,
 * that number goes to parent.owner.callPhone; otherwise a failure toast is run on the UI thread.
 * It returns true in both cases, marking the click as consumed.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class PhoneMenuItemClickListener implements android.view.MenuItem.OnMenuItemClickListener {
    PhoneMenuItemClickListener(ContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!TextUtils.isEmpty(BrokerDetailsAdapter.lastCopiedText))
            parent.owner.callPhone(parent.owner.activity, BrokerDetailsAdapter.lastCopiedText);
        else
            parent.owner.activity.runOnUiThread(new PerformFailureToastRunnable(this));
        return true;
    }

    final ContextMenuListener parent;
}
