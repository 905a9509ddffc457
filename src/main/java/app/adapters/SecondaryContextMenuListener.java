/*
 * Builds a context menu from BenefitsCardAdapter.lastClickedText as it stands when the menu opens.
 * An email address goes straight to handleEmailAction with no item added, a valid international
 * phone number adds a Call item, and any other text adds a Copy item.
 */
package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

class SecondaryContextMenuListener implements android.view.View.OnCreateContextMenuListener {

    final BenefitsCardAdapter owner;

    SecondaryContextMenuListener(BenefitsCardAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        // Email is tested first, so text passing both checks is handled as email.
        if (AppUtils2.isValidEmailField(BenefitsCardAdapter.lastClickedText)) {
            owner.handleEmailAction(owner.activity, BenefitsCardAdapter.lastClickedText);
        } else if (AppUtils2.isValidInternationalPhone(BenefitsCardAdapter.lastClickedText)) {
            android.view.MenuItem callItem = menu.add(owner.activity.getString(R.string.call_text));
            callItem.setOnMenuItemClickListener(new SecondaryCallClickListener(this));
        } else {
            android.view.MenuItem copyItem = menu.add(owner.activity.getString(R.string.copy_text));
            copyItem.setOnMenuItemClickListener(new SecondaryCopyClickListener(this));
        }
    }
}
