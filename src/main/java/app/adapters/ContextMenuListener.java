/*
 * Builds the context menu for a broker detail row from the shared
 * BrokerDetailsAdapter.lastCopiedText: an email-shaped value opens an email draft at once, a valid
 * international phone number gets a call item, and anything else gets a copy item.
 */
package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;
import com.recode.woodruff.R;

class ContextMenuListener implements View.OnCreateContextMenuListener {

    final BrokerDetailsAdapter owner;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The email branch adds no menu item at all; it only starts the email draft.
        if (AppUtils2.isValidEmailField(BrokerDetailsAdapter.lastCopiedText)) {
            owner.composeEmail(BrokerDetailsAdapter.lastCopiedText, "", "");
        } else if (AppUtils2.isValidInternationalPhone(BrokerDetailsAdapter.lastCopiedText)) {
            menu.add(owner.activity.getString(R.string.call_text)).setOnMenuItemClickListener(new PhoneMenuItemClickListener(this));
        } else {
            menu.add(owner.activity.getString(R.string.copy_text)).setOnMenuItemClickListener(new CopyMenuItemListener(this));
        }
    }

    ContextMenuListener(BrokerDetailsAdapter owner) {
        super();
        this.owner = owner;
    }
}
