/*
 * Handles a Copy item made by PhoneContextMenuListener: copies BenefitsCardAdapter.lastClickedText
 * through that listener's adapter, or posts a failure toast when the text is null or empty.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;

class TertiaryCopyClickListener implements android.view.MenuItem.OnMenuItemClickListener {

    final PhoneContextMenuListener owner;

    TertiaryCopyClickListener(PhoneContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(BenefitsCardAdapter.lastClickedText)) {
            owner.adapter.copyToClipboard(owner.adapter.activity, BenefitsCardAdapter.lastClickedText);
        } else {
            owner.adapter.activity.runOnUiThread(new TertiaryClipboardFailedToast(this));
        }
        // Returning true marks the click as consumed.
        return true;
    }
}
