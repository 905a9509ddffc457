/*
 * Lists leaderboard entries with avatar, name, formatted step count and one-based rank, followed
 * by one extra position that is never bound. The constructor copies the items and reads the
 * USER_ID preference. bindRow compares each entry's id with that value to show the matching row as
 * lable_you_caps in bold and to store its position under a key built from the period. Card taps
 * get a PositionClickListener holding the entry id, and an OnRefreshListener can be set through
 * setListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.recode.woodruff.R;
import com.rennetra.model.EmployeeActivityDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.util.AppUtils2;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Set as the tag of every created row view. Because it is static, changing it affects all
     * instances.
     */
    public static String viewTag = "Content";
    private ArrayList items = new ArrayList();
    /**
     * Used only to build the saved rank key: with user 7 and period daily the key is 7_daily_pos.
     */
    private String period = "daily";
    String userId = "";
    OnRefreshListener listener;
    /**
     * When true, rows other than the current user's get a white_50 foreground.
     */
    private boolean highlightRows = false;

    public LeaderboardAdapter(Activity activity, ArrayList items, int currentSteps,
                              String period, boolean showHighlights) {

        // Any exception is printed and leaves the remaining fields at their defaults.
        try {
            userId = SecurePrefs.getInstance()
                    .getString("USER_ID", "");
            this.activity = activity;
            this.period = period;
            this.highlightRows = showHighlights;

            // A null activity skips both creating the inflater and copying items. Null or empty
            // items leave the list empty.
            if (activity != null) {
                inflater = LayoutInflater.from(activity);
                if (items != null && items.size() > 0) {
                    this.items.clear();
                    // Items are copied, so later changes to the caller's list do not reach the
                    // adapter.
                    this.items.addAll(items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // one extra empty row after the last entry
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Layout resource ids double as view types, so onCreateViewHolder can inflate viewType
        // directly.
        if (position < items.size()) {
            return R.layout.leaderboard_simple_row;
        }
        return R.layout.id_card_recycler_view_row_empty;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The trailing position is not bound, so its row stays as inflated.
        if (position < items.size()) {
            bindRow((LeaderboardViewHolder) holder, position);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);

        // Only this layout id yields an EmptyViewHolder. Every other view type gets a
        // LeaderboardViewHolder.
        if (viewType == R.layout.notification_recycler_view_row_empty) {
            return new EmptyViewHolder(view);
        }

        return new LeaderboardViewHolder(view);
    }

    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, stepsView, positionView;
        CircularImageView avatar;
        ConstraintLayout card;

        /**
         * Tags the row with viewTag and caches the views looked up by their leaderboard row ids.
         */
        LeaderboardViewHolder(View inflate) {
            super(inflate);

            inflate.setTag(viewTag);
            card = inflate.findViewById(R.id.wellness_card);
            avatar = inflate.findViewById(R.id.employee_image);
            nameView = inflate.findViewById(R.id.employee_name);
            stepsView = inflate.findViewById(R.id.current_steps);
            positionView = inflate.findViewById(R.id.employee_pos);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, stepsView, positionView;
        CircularImageView avatar;
        ConstraintLayout card;

        /**
         * Hides every cached view with INVISIBLE, which keeps its space in the layout. Each id
         * must exist in the inflated layout, or setVisibility throws.
         */
        EmptyViewHolder(View view) {
            super(view);
            view.setTag(viewTag);
            card = view.findViewById(R.id.wellness_card);
            card.setVisibility(View.INVISIBLE);
            avatar = view.findViewById(R.id.employee_image);
            avatar.setVisibility(View.INVISIBLE);
            nameView = view.findViewById(R.id.employee_name);
            nameView.setVisibility(View.INVISIBLE);
            stepsView = view.findViewById(R.id.current_steps);
            stepsView.setVisibility(View.INVISIBLE);
            positionView = view.findViewById(R.id.employee_pos);
            positionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads id, name, steps and profile URL from the EmployeeActivityDetails at position. A
     * position at or past the end does nothing.
     */
    public void bindRow(LeaderboardViewHolder holder, int position) {

        if (items.size() > 0 && position < items.size()) {

            final int id = ((EmployeeActivityDetails) items.get(position)).getId();
            final String name = ((EmployeeActivityDetails) items.get(position)).getName();
            final int steps = ((EmployeeActivityDetails) items.get(position)).getSteps();
            final String url = ((EmployeeActivityDetails) items.get(position)).getProfile_url();

            // Only a non-empty URL is loaded, after AppUtils2.upgradeToHttps. ic_placeholder shows
            // until the image arrives.
            if (!TextUtils.isEmpty(url)) {
                Glide
                        .with(activity)
                        .load(AppUtils2.upgradeToHttps(url))
                        .placeholder(R.drawable.ic_placeholder)
                        .into(holder.avatar);
            }

            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setVisibility(View.VISIBLE);

                // The id is compared as a decimal string, ignoring case: id 42 matches a USER_ID
                // of "42".
                if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(id + "")) {

                    // remember the current user's rank for this period
                    String userPositionTag = userId + "_" + period + "_pos";
                    // Stores the zero-based position, so a row shown as #3 is saved as 2.
                    SecurePrefs.getInstance()
                            .putInt(userPositionTag, position);

                    holder.nameView.setText(R.string.lable_you_caps);
                    // The current user's card is always transparent, whatever highlightRows says.
                    holder.card.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
                    holder.nameView.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.nameView.setText(name);
                    holder.nameView.setTypeface(null, Typeface.NORMAL);

                    if (highlightRows) {
                        holder.card.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.white_50)));
                    } else {
                        holder.card.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
                    }
                }

                // Only rows with a name get a PositionClickListener carrying the entry id.
                if (holder.card != null) {
                    holder.card.setOnClickListener(new PositionClickListener(this, id));
                }

            } else {
                // Entries without a name hide the name view but still show steps and rank.
                holder.nameView.setVisibility(View.GONE);
            }

            // Steps use the default locale's grouping, so 12345 shows as 12,345 in an English
            // locale.
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            holder.stepsView.setText(format.format(steps));
            // Rank is one-based: position 0 shows #1.
            holder.positionView.setText("#" + (position + 1));
            holder.positionView.setVisibility(View.VISIBLE);

            // Repeats the same user match to bold steps and rank. Other rows are reset to normal
            // because holders are recycled.
            if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(id + "")) {
                holder.stepsView.setTypeface(null, Typeface.BOLD);
                holder.positionView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.stepsView.setTypeface(null, Typeface.NORMAL);
                holder.positionView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }
}
