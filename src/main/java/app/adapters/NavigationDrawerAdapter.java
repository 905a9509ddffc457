/*
 * Drives the navigation drawer list: one row per NavItem with title and icon, plus an unread badge
 * on the "oehub" item, and one extra final row showing the app version. The extra row is always
 * there, even with no items. Layout ids double as view types, so onCreateViewHolder inflates
 * straight from the type. Each item holder wires its own click listener, which reads items and
 * listener from this adapter at tap time.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.SecurePrefs;

import com.recode.woodruff.R;
import com.rennetra.model.NavItem;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible so NavItemClickListener can read it; the constructor copies the given list
     * into it.
     */
    ArrayList items = new ArrayList();
    NavItemListener listener;
    private Activity activity;
    private LayoutInflater inflater;
    
    /**
     * State is set only for a live activity; with a null or finishing activity, activity and
     * inflater stay null and the list stays empty.
     */
    public NavigationDrawerAdapter(Activity activity, ArrayList list) {
        if (activity != null && !activity.isFinishing()) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
            }
        }
    }
    
    public void setListener(NavItemListener listener) {
        this.listener = listener;
    }
    
    public void bindNavItem(NavItemViewHolder navItemViewHolder, int position) {
        // Guards against positions past the items, such as the version row.
        if (items.size() > 0 && position < items.size()) {
            navItemViewHolder.titleView.setText(((NavItem) items.get(position)).getmTitle());
            navItemViewHolder.iconView.setImageResource(((NavItem) items.get(position)).getmIcon());
            // The feature key is compared ignoring case; every other item hides the badge so a
            // recycled holder does not keep an old badge.
            if (((NavItem) items.get(position)).getmFeatureKey().equalsIgnoreCase("oehub")) {
                // Defaults to -1 when no count is stored, and zero or less hides the badge; for
                // example, a stored 3 shows "3".
                int unreadCount = SecurePrefs.getInstance().getInt("unread_count", -1);
                if (unreadCount > 0) {
                    // The count is turned into a String because setText(int) would look the number
                    // up as a string resource id.
                    navItemViewHolder.badgeView.setText("" + unreadCount);
                    navItemViewHolder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    navItemViewHolder.badgeView.setVisibility(View.GONE);
                }
            } else {
                navItemViewHolder.badgeView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public int getItemCount() {
        // One more than the item count, for the version row; for example, 5 items give 6 rows, and
        // position 5 is the version row.
        return items.size() + 1;
    }
    
    @Override
    public long getItemId(int position) {
        // The version row gets -1, which RecyclerView treats as NO_ID.
        return position < items.size() ? (long) ((NavItem) items.get(position)).hashCode() : -1L;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Positions past the items use the header layout, which holds the version text here.
        return position < items.size() ? R.layout.drawer_item : R.layout.header;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < items.size()) {
            bindNavItem((NavItemViewHolder) holder, position);
        } else {
            bindVersion((VersionViewHolder) holder);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(viewType, viewGroup, false);
        return viewType != R.layout.header ? new NavItemViewHolder(view) : new VersionViewHolder(view);
    }
    
    public interface NavItemListener {
        void onItemClick(int position, NavItem navItem);
    }

    public class NavItemViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView badgeView;
        final ImageView iconView;
        
        NavItemViewHolder(View itemView) {
            super(itemView);
                        
            titleView = itemView.findViewById(butterknife.R.id.title);
            badgeView = itemView.findViewById(R.id.badge);
            iconView = itemView.findViewById(butterknife.R.id.icon);
            
            RelativeLayout layout = itemView.findViewById(R.id.layout_parent);
            if (layout != null) {
                // The click listener goes only on a layout_parent container when the row has one.
                layout.setOnClickListener(new NavItemClickListener(this, NavigationDrawerAdapter.this));
            }
        }
    }

    public class VersionViewHolder extends RecyclerView.ViewHolder {
        final TextView versionView;
        
        VersionViewHolder(View itemView) {
            super(itemView);
                        
            versionView = itemView.findViewById(R.id.app_version_no);
        }
    }
    
    public void bindVersion(VersionViewHolder versionViewHolder) {
        // Joins the localized version label and the version string with a space.
        versionViewHolder.versionView.setText(activity.getString(R.string.version_name) + " " + "10.2.0");
    }
}
