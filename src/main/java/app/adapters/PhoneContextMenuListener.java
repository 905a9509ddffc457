/*
 * Builds the context menu for text in a benefit card's command table, choosing by
 * BenefitsCardAdapter.lastClickedText. An email address sends an email intent at once and adds no
 * menu item. A valid international phone number adds a call item, and anything else adds a copy
 * item. After that, the listener's view is moved into the holder's command table.
 */
package app.adapters;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.recode.woodruff.R;

import app.util.AppUtils2;

class PhoneContextMenuListener implements View.OnCreateContextMenuListener {
    final BenefitsCardAdapter.DetailsViewHolder holder;
    final View view;

    PhoneContextMenuListener(BenefitsCardAdapter adapter, BenefitsCardAdapter.DetailsViewHolder holder, View view) {
        this.adapter = adapter;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

        if (AppUtils2.isValidEmailField(BenefitsCardAdapter.lastClickedText)) {
            adapter.sendEmailIntent(BenefitsCardAdapter.lastClickedText, "", "");
        } else if (AppUtils2.isValidInternationalPhone(BenefitsCardAdapter.lastClickedText)) {
            contextMenu.add(
                    adapter.activity.getString(R.string.call_text)
            ).setOnMenuItemClickListener(new TertiaryCallClickListener(this));
        } else {
            contextMenu.add(
                    adapter.activity.getString(R.string.copy_text)
            ).setOnMenuItemClickListener(new TertiaryCopyClickListener(this));
        }

        // The view is first removed from any current parent, because addView throws
        // IllegalStateException for a view that already has one.
        if (this.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.view.getParent()).removeView(this.view);
        }
        holder.commandTable.addView(this.view, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    final BenefitsCardAdapter adapter;


}
