package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

class SecondaryContextMenuListener implements android.view.View.OnCreateContextMenuListener {

    final BenefitsCardAdapter owner;

    SecondaryContextMenuListener(BenefitsCardAdapter benefitscardadapter) {
        owner = benefitscardadapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        // Email is checked first, so text that passes both checks goes to email handling; that
        // branch adds no menu item.
        if (AppUtils2.isValidEmailField(BenefitsCardAdapter.lastClickedText)) {
            owner.handleEmailAction(owner.activity, BenefitsCardAdapter.lastClickedText);
        } else if (AppUtils2.isValidInternationalPhone(BenefitsCardAdapter.lastClickedText)) {
            android.view.MenuItem menuitem = contextmenu.add(owner.activity.getString(R.string.call_text));
            menuitem.setOnMenuItemClickListener(new SecondaryCallClickListener(this));
        } else {
            android.view.MenuItem menuitem1 = contextmenu.add(owner.activity.getString(R.string.copy_text));
            menuitem1.setOnMenuItemClickListener(new SecondaryCopyClickListener(this));
        }
    }
}
