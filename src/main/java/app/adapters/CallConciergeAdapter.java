/*
 * Feeds a list of strings into a BaseAdapter list, one row per item, each row showing its string
 * in a text view reached through a CallConciergeHolder stored as the view tag. Item ids are plain
 * row positions, so they change whenever rows move.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.recode.woodruff.R;

import java.util.List;

public class CallConciergeAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Row texts, kept by reference to the caller's list; getView casts each element to String, so
     * any other element type throws ClassCastException.
     */
    private List items;

    public CallConciergeAdapter(List list, Activity activity) {
        items = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        // A new row is inflated while the activity is alive or when no view is passed in;
        // otherwise the passed-in view's tag is used.
        if (view == null || (activity != null && !activity.isFinishing())) {
            // Falls back to the parent's context when no activity was given, so inflation still
            // works with a null activity; attachToRoot false gives the row proper layout params
            // without adding it to the parent.
            view = LayoutInflater.from(activity != null ? activity : viewgroup.getContext())
                    .inflate(R.layout.item_call_concierge, viewgroup, false);
            CallConciergeHolder holder = new CallConciergeHolder();
            holder.descriptionView = view.findViewById(R.id.tv_call_concierge_desc);
            view.setTag(holder);
        }

        // The tag is the holder set when this view was inflated, either just now or on an earlier
        // call.
        CallConciergeHolder holder = (CallConciergeHolder) view.getTag();
        holder.descriptionView.setText((String) getItem(position));

        return view;

    }
}
