package app.adapters;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.recode.woodruff.R;

/** "Call" item of a broker contact's long-press menu. */
class ContactCallClickListener implements MenuItem.OnMenuItemClickListener {

    final ContactContextMenuListener owner;

    ContactCallClickListener(ContactContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu clicks arrive on the UI thread, so the failure toast is shown directly.
        if (!TextUtils.isEmpty(BrokerDetailsAdapter.lastCopiedText)) {
            owner.owner.callPhone(owner.owner.activity, BrokerDetailsAdapter.lastCopiedText);
        } else {
            Toast.makeText(owner.owner.activity, owner.owner.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
