package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

class ContactContextMenuListener implements android.view.View.OnCreateContextMenuListener {

    final BrokerDetailsAdapter owner;

    ContactContextMenuListener(BrokerDetailsAdapter benefitcontactsadapter) {
        owner = benefitcontactsadapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        // Email is checked first, so text that passes both checks opens mail; that branch adds no
        // menu item.
        if (AppUtils2.isValidEmailField(BrokerDetailsAdapter.lastCopiedText)) {
            owner.sendEmail(owner.activity, BrokerDetailsAdapter.lastCopiedText);
        } else if (AppUtils2.isValidInternationalPhone(BrokerDetailsAdapter.lastCopiedText)) {
            android.view.MenuItem menuitem = contextmenu.add(owner.activity.getString(R.string.call_text));
            menuitem.setOnMenuItemClickListener(new ContactCallClickListener(this));
        } else {
            android.view.MenuItem menuitem1 = contextmenu.add(owner.activity.getString(R.string.copy_text));
            menuitem1.setOnMenuItemClickListener(new ContactCopyClickListener(this));
        }
    }
}
