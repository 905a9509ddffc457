/*
 * Handles the copy item that ContextMenuListener adds: it copies the shared lastCopiedText to the
 * clipboard through the owning BrokerDetailsAdapter, or posts an unavailable toast to the UI
 * thread when that text is null or empty.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class CopyMenuItemListener implements MenuItem.OnMenuItemClickListener {
    
    final ContextMenuListener owner;
    
    CopyMenuItemListener(ContextMenuListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BrokerDetailsAdapter.lastCopiedText)) {
            BrokerDetailsAdapter adapter = this.owner.owner;
            adapter.copyToClipboard(adapter.activity, BrokerDetailsAdapter.lastCopiedText);
        } else {
           this.owner.owner.activity.runOnUiThread(new UnavailableToastRunnable(this));
        }
        // Returning true marks the click as consumed.
        return true;
    }
}
