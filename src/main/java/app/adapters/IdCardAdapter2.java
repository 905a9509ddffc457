/*
 * Lists ID cards in a RecyclerView and adds one blank row after them. Each card row shows the
 * card's name and an image loaded with Glide, and taps on its share button, download button or the
 * card itself become calls on the IdCardActionListener. The extra row reuses the empty
 * notification layout with all of its views hidden. getItemViewType returns layout ids, which
 * onCreateViewHolder inflates directly and uses to choose the holder type.
 */
package app.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.recode.woodruff.R;
import com.rennetra.model.IdCardDBModel;

import java.util.ArrayList;

import app.util.AppUtils2;
import app.util.LoadingDialog;

public class IdCardAdapter2 extends RecyclerView.Adapter {

    public static String headerTag = "Header";
    /**
     * contentTag is set on the item view of both holder types.
     */
    public static String contentTag = "Content";
    public static String footerTag = "Footer";

    /**
     * getItems returns this same list, so changes made by a caller need refresh to show.
     */
    private ArrayList items = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;

    private IdCardActionListener listener;

    public IdCardAdapter2(Activity activity, ArrayList data) {
        // A null activity leaves items empty and the inflater unset; any exception while copying
        // the data is swallowed.
        try {
            this.activity = activity;
            if (activity != null) {
                this.inflater = LayoutInflater.from(activity);
                if (data != null && data.size() > 0) {
                    items.clear();
                    items.addAll(data);
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * position must be within the list; only the removed row is animated away.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setListener(IdCardActionListener listener) {
        this.listener = listener;
    }

    public void bindIdCard(IdCardViewHolder holder, int position) {
        // Each card must have at least two card_details entries, because index 0 is read as the
        // front image and index 1 as the back image.
        if (items.size() > 0 && position < items.size()) {
            String name = ((IdCardDBModel.IdCards) items.get(position)).getName();
            String front_image = ((IdCardDBModel.IdCards) items.get(position)).getCard_details().get(0).getImageUrl();
            String back_image = ((IdCardDBModel.IdCards) items.get(position)).getCard_details().get(1).getImageUrl();
            // A null or empty name shows "No Name".
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("No Name");
            }

            // The front image is preferred and the back is used only when the front is empty. If
            // both are empty, the image view is cleared and shows the placeholder. URLs pass through
            // upgradeToHttps before loading.
            if (!TextUtils.isEmpty(front_image)) {
                Glide.with(activity).load(AppUtils2.upgradeToHttps(front_image)).placeholder(R.drawable.ic_placeholder).into(holder.cardImage);
            } else if (!TextUtils.isEmpty(back_image)) {
                Glide.with(activity).load(AppUtils2.upgradeToHttps(back_image)).placeholder(R.drawable.ic_placeholder).into(holder.cardImage);
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // image requested for an earlier card cannot arrive after the placeholder is set.
                Glide.with(activity).clear(holder.cardImage);
                holder.cardImage.setImageResource(R.drawable.ic_placeholder);
            }

        }
    }

    @Override
    public int getItemCount() {
        // One extra position is counted for the blank trailing row. For example, 3 cards give a
        // count of 4: positions 0 to 2 are cards and position 3 is the blank row. An empty list
        // still gives 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the cards map to the blank row layout.
        if (position < items.size()) {
            return R.layout.id_card_recycler_view_row;
        } else {
            return R.layout.notification_recycler_view_row_empty;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The blank row has nothing to bind.
        if (position < items.size()) {
            bindIdCard((IdCardViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        itemView = inflater.inflate(viewType, parent, false);

        // The layout id chooses the holder: the blank row gets EmptyNotificationViewHolder and
        // every other layout gets IdCardViewHolder.
        if (viewType != R.layout.notification_recycler_view_row_empty) {
            // content
            return new IdCardViewHolder(itemView);
        } else {
            // footer
            return new EmptyNotificationViewHolder(itemView);
        }
    }

    public interface IdCardActionListener {
        void onCardAction(int actionType, String id, String name);

        // actionType = 0 -> Share
        // actionType = 1 -> Download

        void onAddCardRequested();

        /**
         * Receives the card's id and name along with its front and back image URLs as stored, not
         * upgraded to https.
         */
        void onCardSelected(String id, String name, String front_image, String back_image);
    }

    public class IdCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        RelativeLayout cardLayout;
        ImageView cardImage;
        ImageView downloadButton;
        ImageView shareButton;

        IdCardViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(contentTag);
            cardLayout = itemView.findViewById(R.id.card_rl);
            // All five views share this holder as their click listener, and onClick tells them
            // apart by view id.
            cardLayout.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.id_card_name);
            nameText.setOnClickListener(this);
            cardImage = itemView.findViewById(R.id.id_card_image);
            cardImage.setOnClickListener(this);
            downloadButton = itemView.findViewById(R.id.download_btn);
            downloadButton.setOnClickListener(this);
            shareButton = itemView.findViewById(R.id.share_btn);
            shareButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row with no adapter position (-1, while the list is being rebuilt) ignores the tap.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The dialog is shown before the action is chosen, so it also appears when the
            // position check fails or no listener is set.
            LoadingDialog.show(activity);
            // Taps on the card layout, the name or the image fall to the last branch, which
            // selects the card.
            int id = view.getId();
            if (id == R.id.share_btn) {
                if (items.size() > IdCardViewHolder.this.getAdapterPosition()) {
                    String cardId = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getId();
                    String name = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getName();
                    if (listener != null) {
                        listener.onCardAction(0, cardId, name);
                    }
                }
            } else if (id == R.id.download_btn) {
                if (items.size() > IdCardViewHolder.this.getAdapterPosition()) {
                    String cardId = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getId();
                    String name = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getName();
                    if (listener != null) {
                        listener.onCardAction(1, cardId, name);
                    }
                }
            } else {
                // A position beyond the card list asks for a new card to be added instead of
                // selecting one.
                if (items.size() > IdCardViewHolder.this.getAdapterPosition()) {
                    String cardId = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getId();
                    String name = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getName();
                    String front_image = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getCard_details().get(0).getImageUrl();
                    String back_image = ((IdCardDBModel.IdCards) items.get(IdCardViewHolder.this.getAdapterPosition())).getCard_details().get(1).getImageUrl();
                    if (listener != null) {
                        listener.onCardSelected(cardId, name, front_image, back_image);
                    }
                } else {
                    if (listener != null) {
                        listener.onAddCardRequested();
                    }
                }
            }
        }
    }

    public class EmptyNotificationViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cardLayout;
        TextView titleText;
        TextView messageText;
        TextView timeText;
        ImageView imageView;

        /**
         * The views are made INVISIBLE rather than GONE, so the row keeps its layout's space but
         * shows nothing.
         */
        EmptyNotificationViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(contentTag);
            cardLayout = itemView.findViewById(R.id.notification_card);
            cardLayout.setVisibility(View.INVISIBLE);
            titleText = itemView.findViewById(R.id.notification_title);
            titleText.setVisibility(View.INVISIBLE);
            messageText = itemView.findViewById(R.id.notification_message);
            messageText.setVisibility(View.INVISIBLE);
            timeText = itemView.findViewById(R.id.notification_time);
            timeText.setVisibility(View.INVISIBLE);
            imageView = itemView.findViewById(R.id.notification_image);
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
