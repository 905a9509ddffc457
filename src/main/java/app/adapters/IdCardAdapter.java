/*
 * Shows ID card title and value rows in a RecyclerView, followed by one trailing share-button row
 * that appears only when there is at least one card. Layout resource ids double as view types, so
 * onCreateViewHolder inflates straight from the type and picks the holder class from it. setCards
 * replaces the data and redraws every row, and a tap on the share row is forwarded to the
 * IdCardShareListener.
 */
package app.adapters;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.model.IdCard;

import java.util.ArrayList;
import java.util.List;

public class IdCardAdapter extends RecyclerView.Adapter {
    /**
     * This adapter's own list; setCards clears and refills it rather than replacing it.
     */
    private List cards = new ArrayList();
    private LayoutInflater inflater;
    IdCardShareListener listener;

    /**
     * Inflater and listener are set only when the activity is present and not finishing; otherwise
     * both stay null.
     */
    public IdCardAdapter(Activity activity, IdCardShareListener listener) {
        if (activity != null && !activity.isFinishing()) {
            inflater = LayoutInflater.from(activity);
            this.listener = listener;
        }
    }

    public void bindShareButton(ShareButtonViewHolder holder) {
        // A new click listener is attached on each bind; it reads the adapter's listener only at
        // tap time.
        holder.shareButton.setOnClickListener(new IdCardShareClickListener(this));
    }

    @Override
    public int getItemCount() {
        // No cards means no rows at all, not even the share button; for example, 3 cards give 4
        // rows, with positions 0 to 2 for cards and 3 for the share button.
        return cards.size() <= 0 ? cards.size() : cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the card count maps to the share-button layout.
        return position < cards.size() ? R.layout.row_id_card_item : R.layout.sharebtn_layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < cards.size()) {
            bindIdCard((IdCardViewHolder) holder, position);
        } else {
            bindShareButton((ShareButtonViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
        android.view.View view = inflater.inflate(viewType, viewgroup, false);
        return viewType != R.layout.sharebtn_layout ? new IdCardViewHolder(view) : new ShareButtonViewHolder(view);
    }

    public void bindIdCard(IdCardViewHolder holder, int position) {
        // Guards against a position beyond the card list.
        if (position < cards.size()) {
            IdCard card = (IdCard) cards.get(position);
            holder.titleView.setText(card.getTitle());
            holder.valueView.setText(card.getValue());
            Linkify.addLinks(holder.valueView, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(holder.valueView, Linkify.PHONE_NUMBERS);
        }
    }

    public void setCards(List list) {
        cards.clear();
        // Null or empty input leaves the list cleared, so getItemCount drops to 0.
        if (list != null && list.size() > 0) {
            cards.addAll(list);
        }
        notifyDataSetChanged();
    }

    public interface IdCardShareListener {
        void onShareClick();
    }

    public class IdCardViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView valueView;

        public IdCardViewHolder(View view) {
            super(view);

            titleView = view.findViewById(butterknife.R.id.title);
            valueView = view.findViewById(R.id.value);
        }
    }

    public class ShareButtonViewHolder extends RecyclerView.ViewHolder {

        final ImageView shareButton;

        ShareButtonViewHolder(View view) {
            super(view);

            shareButton = view.findViewById(R.id.share_btn);
        }
    }
}
