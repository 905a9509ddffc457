/*
 * Builds a context menu from the text held in BrokerDetailsAdapter.lastCopiedText, as it stands
 * when the menu opens. An email address opens an email straight away with no menu entry, a valid
 * international phone number gets a Call item, and any other text gets a Copy item.
 */
package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

class ContactContextMenuListener implements android.view.View.OnCreateContextMenuListener {

    final BrokerDetailsAdapter owner;

    ContactContextMenuListener(BrokerDetailsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        // The checks run in order, so text that would pass both the email and phone checks is
        // handled as email.
        if (AppUtils2.isValidEmailField(BrokerDetailsAdapter.lastCopiedText)) {
            owner.sendEmail(owner.activity, BrokerDetailsAdapter.lastCopiedText);
        } else if (AppUtils2.isValidInternationalPhone(BrokerDetailsAdapter.lastCopiedText)) {
            android.view.MenuItem callItem = menu.add(owner.activity.getString(R.string.call_text));
            callItem.setOnMenuItemClickListener(new ContactCallClickListener(this));
        } else {
            android.view.MenuItem copyItem = menu.add(owner.activity.getString(R.string.copy_text));
            copyItem.setOnMenuItemClickListener(new ContactCopyClickListener(this));
        }
    }
}
