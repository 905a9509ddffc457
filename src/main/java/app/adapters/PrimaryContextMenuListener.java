package app.adapters;

import android.view.ContextMenu;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

/**
 * Long-press menu of a command row: an e-mail address opens the mail screen at once, a phone
 * number offers "Call", anything else "Copy".
 */
class PrimaryContextMenuListener implements View.OnCreateContextMenuListener {

    final BenefitsCardAdapter owner;

    PrimaryContextMenuListener(BenefitsCardAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (AppUtils2.isValidEmailField(BenefitsCardAdapter.lastClickedText)) {
            owner.handleEmailAction(owner.activity, BenefitsCardAdapter.lastClickedText);
        } else if (AppUtils2.isValidInternationalPhone(BenefitsCardAdapter.lastClickedText)) {
            menu.add(owner.activity.getString(R.string.call_text)).setOnMenuItemClickListener(new FirstMenuItemClickListener(this));
        } else {
            menu.add(owner.activity.getString(R.string.copy_text)).setOnMenuItemClickListener(new SecondMenuItemClickListener(this));
        }
    }
}
