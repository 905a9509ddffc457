/*
 * Turns a tap on a drawer row into an onItemClick call carrying the row's current position and its
 * NavItem.
 */
package app.adapters;

import android.view.View;

import com.rennetra.model.NavItem;

class NavItemClickListener implements android.view.View.OnClickListener {

    final NavigationDrawerAdapter.NavItemViewHolder holder;
    final NavigationDrawerAdapter adapter;

    NavItemClickListener(NavigationDrawerAdapter.NavItemViewHolder holder, NavigationDrawerAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or is not yet
        // laid out. The checks skip such taps, and any position at or past the end of the list,
        // before the item is read.
        if (holder.getAdapterPosition() >= 0 && adapter.items.size() > holder.getAdapterPosition() && adapter.listener != null) {
            adapter.listener.onItemClick(holder.getAdapterPosition(), (NavItem) adapter.items.get(holder.getAdapterPosition()));
        }
    }
}
