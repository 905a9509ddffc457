/*
 * Turns a list of ListHeaderModel records into benefit cards for a RecyclerView. setData flattens
 * every broker client into a single broker card that carries all brokers' contact details, then
 * adds one card per provider. getItemViewType picks a layout resource for each card, and that
 * resource id is also the view type that onCreateViewHolder inflates. bindDetailsViewHolder fills
 * a card, builds its tables of comments and addresses, and shows or hides the expandable part
 * according to expandedPositions. onActionClick routes a ContactAction to dialing, email, a link
 * or a group id dialog through the hosting BaseActivity. The static isBrokerCard flag is set by
 * getItemViewType and read by binding and by the holder constructor, so both rely on
 * getItemViewType having just run for the same item.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.model.BenefitsCardClientModel;
import com.rennetra.model.BenefitsCardProviderModel;
import com.rennetra.model.ListHeaderModel;
import com.rennetra.model.YourBenefitModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter which renders the benefits list display, which can include a brokers card, if available
 */
public class BenefitsCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Pairs the text of one contact entry with its kind. The private constructor leaves creation
     * to the adapter, which builds one for each non-empty phone, email or website value.
     */
    public static class ContactAction {
        public String text;
        public ContactType type;

        private ContactAction(String text, ContactType type) {
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Cards in display order, all YourBenefitModel instances: at most one broker card first, then
     * the providers. Rebuilt by setData.
     */
    private List items = new ArrayList<>();
    Activity activity;
    /**
     * Expanded state is keyed by adapter position, not by item, so setData clears it whenever
     * new data arrives.
     */
    HashMap expandedPositions = new HashMap<>();
    /**
     * Name of the first ListHeaderModel passed to setData. It is shown as the broker card's
     * carrier text in place of the model's own carrierText.
     */
    private String headerName;
    /**
     * Drawable ids that are stored in each model's icons list and returned by iconFor. The
     * identity icon is reachable only through GROUP_ID in iconFor.
     */
    private int phoneIcon = R.drawable.call_answer;
    private int emailIcon = R.drawable.envelope;
    private int linkIcon = R.drawable.link;
    private int identityIcon = R.drawable.identity_card;
    /**
     * Static, so it is shared by every adapter instance. getItemViewType sets it as a side effect,
     * and bindDetailsViewHolder and the DetailsViewHolder constructor then read it to choose
     * between the ConstraintLayout and LinearLayout card root.
     */
    private static boolean isBrokerCard = false;
    private LayoutInflater inflater;
    /**
     * Static like isBrokerCard. Each constructor overwrites it, so a ParallaxViewHolder shows the
     * header of the most recently created adapter.
     */
    private static String featureName = "";
    /**
     * Text of the last tapped table row, stored by onClick just before that row's context menu is
     * shown.
     */
    static String lastClickedText = "";

    static String getFeatureName() {
        return featureName;
    }

    /**
     * The activity must be a BaseActivity because the contact handlers cast it. setData runs
     * immediately, so items are built during construction.
     */
    public BenefitsCardAdapter(Activity activity, String featureHeader, List data) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.featureName = featureHeader;
        setData(data);
    }


    /**
     * Maps a contact type to its drawable id. Each of the four ContactType values has a case; the
     * final return exists because Java requires one after a switch without a default.
     */
    private int iconFor(ContactType type) {
        switch (type) {
            case PHONE:
                return phoneIcon;
            case EMAIL:
                return emailIcon;
            case WEBSITE:
                return linkIcon;
            case GROUP_ID:
                return identityIcon;
        }
        return 0;
    }

    /**
     * Loads a logo with Glide after AppUtils2.upgradeToHttps rewrites the address, and caches both
     * source and decoded images on disk through DiskCacheStrategy.ALL.
     */
    private void loadLogo(String carrierUrl, ImageView carrierImageView) {
        Glide.with(activity).load(AppUtils2.upgradeToHttps(carrierUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(carrierImageView);
    }

    /**
     * Builds the displayed items: the first broker card, carrying the contact details of all brokers,
     * followed by the provider cards.
     */
    public void setData(List data) {
        // With null or empty input nothing below runs, so the adapter ends up empty after
        // notifyDataSetChanged.
        items.clear();
        expandedPositions.clear();
        if (data != null && data.size() > 0) {
            List brokerList = new ArrayList<>();
            List detailsList = new ArrayList<>();
            List providersList = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                String carrierLogo, carrierText, colorCode;

                YourBenefitModel yourBenefitModel = null;

                // Every element must be a ListHeaderModel; any other type fails this cast with
                // ClassCastException.
                ListHeaderModel listHeaderModel = (ListHeaderModel) data.get(i);

                // Always read from element 0, so headerName stays the first header's name however
                // many headers follow.
                headerName = ((ListHeaderModel) data.get(0)).getHeaderName();

                // A non-empty header logo takes precedence over each client's own broker logo when
                // the broker card picks its logo below.
                carrierLogo = listHeaderModel.getJBrokerLogo();
                carrierText = listHeaderModel.getHeaderName();

                int bottomCount = 0;
                //Get broker list.

                ArrayList<String> commandsArrayList;
                ArrayList<String> addressArrayList;
                ArrayList<String> contactInformationArrayList;
                ArrayList<ContactAction> contactActions;
                ArrayList<Integer> contactIcons;

                // A non-null client list marks the header as broker data and its provider list is
                // skipped, even when the client list is empty.
                if (listHeaderModel.getmClientList() != null) {
                    // Create a collection of items to display.

                    for (int j = 0; j < listHeaderModel.getmClientList().size(); j++) {
                        BenefitsCardClientModel cardClientModel = listHeaderModel.getmClientList().get(j);

                        // First present user with the broker's details
                        yourBenefitModel = new YourBenefitModel();

                        // Falls back to the client's broker_logo only when the header logo is null
                        // or empty.
                        yourBenefitModel.logUrl = TextUtils.isEmpty(carrierLogo) ? cardClientModel.getBroker_logo() : carrierLogo;
                        yourBenefitModel.logoText = cardClientModel.getClient_name();
                        yourBenefitModel.carrierText = carrierText;

                        // Fresh lists for each client, because the same list instances are shared
                        // between this model and the BrokerContactDetails built below.
                        commandsArrayList = new ArrayList<>();
                        addressArrayList = new ArrayList<>();
                        contactInformationArrayList = new ArrayList<>();
                        contactActions = new ArrayList<>();
                        contactIcons = new ArrayList<>();
                        bottomCount = 0;

                        // bottomCount counts the actions added, in the fixed order phone, email,
                        // website. For example, a client with a direct phone and a website but no
                        // email gets bottomCount 2, icons [phone, link] and actions [PHONE,
                        // WEBSITE].
                        if (!TextUtils.isEmpty(cardClientModel.getPhone_direct())) {
                            bottomCount++;
                            contactIcons.add(phoneIcon);
                            contactActions.add(new ContactAction(cardClientModel.getPhone_direct(), ContactType.PHONE));
                        }

                        if (!TextUtils.isEmpty(cardClientModel.getEmail())) {
                            bottomCount++;
                            contactIcons.add(emailIcon);
                            contactActions.add(new ContactAction(cardClientModel.getEmail(), ContactType.EMAIL));
                        }

                        if (!TextUtils.isEmpty(cardClientModel.getWebsite())) {
                            bottomCount++;
                            contactIcons.add(linkIcon);
                            contactActions.add(new ContactAction(cardClientModel.getWebsite(), ContactType.WEBSITE));
                        }

                        yourBenefitModel.icons.addAll(contactIcons);

                        // Blank address lines are dropped. A null or empty address list leaves
                        // addressArrayList empty.
                        if (cardClientModel.getAddress() != null && !cardClientModel.getAddress().isEmpty()) {
                            for (int a = 0; a < cardClientModel.getAddress().size(); a++) {
                                if (!TextUtils.isEmpty(cardClientModel.getAddress().get(a))) {
                                    addressArrayList.add(cardClientModel.getAddress().get(a));
                                }
                            }
                        }
                        // Main phone and fax go into contactList, not into the tappable actions,
                        // so they never change bottomCount or the layout choice.
                        if (!TextUtils.isEmpty(cardClientModel.getPhone_main())) {
                            contactInformationArrayList.add(cardClientModel.getPhone_main());
                        }
                        if (!TextUtils.isEmpty(cardClientModel.getFax())) {
                            contactInformationArrayList.add(cardClientModel.getFax());
                        }

                        // Whitespace is stripped and a '#' prefixed, so " 1A 2B3C " becomes
                        // "#1A2B3C". Only a null code gets a random color here, so an empty code
                        // leaves a bare '#'.
                        if (cardClientModel.getColor_code() != null) {
                            colorCode = "#" + cardClientModel.getColor_code().replaceAll("\\s+", "");
                            yourBenefitModel.colorCode = colorCode;
                        } else {
                            colorCode = "#" + AppUtils2.randomColorHex();
                            yourBenefitModel.colorCode = colorCode;
                        }

                        yourBenefitModel.bottomCount = bottomCount;

                        // commandsArrayList stays empty for brokers, since client models add no
                        // comments.
                        yourBenefitModel.commands = commandsArrayList;
                        yourBenefitModel.addressList = addressArrayList;
                        yourBenefitModel.contactList = contactInformationArrayList;
                        yourBenefitModel.actions = contactActions;
                        // isBroker later makes getItemViewType choose the broker layout for this
                        // model.
                        yourBenefitModel.isBroker = true;
                        brokerList.add(yourBenefitModel);

                        // Now build a secondary set of contact details. These are displayed by expanding the above section.
                        YourBenefitModel.BrokerContactDetails brokerContactDetails = new YourBenefitModel.BrokerContactDetails();
                        // Holds the same list objects as the broker model above, so a change to
                        // either list shows up in both.
                        brokerContactDetails.brokerUrl = carrierLogo; // broker logo
                        brokerContactDetails.brokerName = carrierText;     // broker name
                        brokerContactDetails.contactName = cardClientModel.getClient_name(); // contact name
                        brokerContactDetails.contactIcons = contactIcons;
                        brokerContactDetails.contactActions = contactActions;
                        brokerContactDetails.commands = commandsArrayList;
                        brokerContactDetails.addressList = addressArrayList;
                        brokerContactDetails.contactList = contactInformationArrayList;

                        // Collects one entry per client across all headers; all of them end up on
                        // the single broker card built after the loop.
                        detailsList.add(brokerContactDetails);
                    }

                } // no brokers available, so the providers array is filled with data
                else if (listHeaderModel.getmProviderList() != null && listHeaderModel.getmProviderList().size() > 0) {
                    // Create a collection of providers to display.
                    for (int j = 0; j < listHeaderModel.getmProviderList().size(); j++) {
                        BenefitsCardProviderModel cardProviderModel = listHeaderModel.getmProviderList().get(j);
                        yourBenefitModel = new YourBenefitModel();
                        // Providers use only their own Android logo; without one,
                        // bindDetailsViewHolder shows logoText instead.
                        yourBenefitModel.logUrl = cardProviderModel.getProvider_android_logo();
                        yourBenefitModel.carrierText = carrierText;

                        // Unlike the broker branch, an empty code also gets a random color, so
                        // provider colors never reduce to a bare '#'.
                        if (cardProviderModel.getColor_code() != null && !cardProviderModel.getColor_code().isEmpty()) {
                            colorCode = "#" + cardProviderModel.getColor_code().replaceAll("\\s+", "");
                            yourBenefitModel.colorCode = colorCode;
                        } else {
                            colorCode = "#" + AppUtils2.randomColorHex();
                            yourBenefitModel.colorCode = colorCode;
                        }

                        commandsArrayList = new ArrayList<>();
                        addressArrayList = new ArrayList<>();
                        contactInformationArrayList = new ArrayList<>();
                        contactIcons = new ArrayList<>();
                        contactActions = new ArrayList<>();
                        bottomCount = 0;

                        // Providers offer at most a phone and a website, so bottomCount here is 0,
                        // 1 or 2. For example, a website alone gives bottomCount 1 with actions
                        // [WEBSITE].
                        if (!TextUtils.isEmpty(cardProviderModel.getPhone())) {
                            bottomCount++;
                            contactIcons.add(phoneIcon);
                            contactActions.add(new ContactAction(cardProviderModel.getPhone(), ContactType.PHONE));
                        }

                        if (!TextUtils.isEmpty(cardProviderModel.getWebsite())) {
                            bottomCount++;
                            yourBenefitModel.providerWebsite = cardProviderModel.getWebsite();
                            contactIcons.add(linkIcon);
                            contactActions.add(new ContactAction(cardProviderModel.getWebsite(), ContactType.WEBSITE));
                        }

                        // The group id is stored for display only; no GROUP_ID action is created
                        // from it here.
                        if (!TextUtils.isEmpty(cardProviderModel.getGroup_id())) {
                            yourBenefitModel.groupId = cardProviderModel.getGroup_id();
                        }

                        if (!TextUtils.isEmpty(cardProviderModel.getProvider())) {
                            yourBenefitModel.logoText = cardProviderModel.getProvider();
                        }

                        yourBenefitModel.icons.addAll(contactIcons);

                        // Expects getComments() to return a list. A non-empty list replaces the
                        // empty one and becomes the rows of the command table.
                        if (cardProviderModel.getComments().size() > 0) {
                            commandsArrayList = cardProviderModel.getComments();
                        }

                        yourBenefitModel.bottomCount = bottomCount;

                        yourBenefitModel.commands = commandsArrayList;
                        yourBenefitModel.addressList = addressArrayList;
                        yourBenefitModel.contactList = contactInformationArrayList;
                        yourBenefitModel.actions = contactActions;

                        yourBenefitModel.isBroker = false;
                        providersList.add(yourBenefitModel);
                    }
                }
            } // end of model loop

            // Only the first broker model becomes a card. The other broker models are dropped, but
            // their contact details survive inside its brokerDetails.
            if (brokerList.size() > 0) {
                YourBenefitModel broker = (YourBenefitModel) brokerList.get(0);
                broker.brokerDetails.addAll(detailsList);
                items.add(broker);
            }

            // Providers follow the broker card in input order.
            if (providersList.size() > 0) {
                items.addAll(providersList);
            }
        }

        // Runs on every path, including empty input, so the previous list is always replaced on
        // screen.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a layout resource id that doubles as the view type. Broker cards always get the
        // broker layout. Providers are chosen by bottomCount: 0 gives the empty grid, 3 three
        // columns, 2 two columns, and any other value (1 from setData) one column.
        int layout;
        YourBenefitModel model = (YourBenefitModel) items.get(position);
        if (model.isBroker) {
            // This side effect reflects only the last position queried, which is what the holder
            // constructor and binding then read.
            isBrokerCard = true;
            layout = R.layout.your_benefits_broker_viwe;
        } else {
            isBrokerCard = false;
            if (model.bottomCount == 0) {
                layout = R.layout.your_benefits_empty_column_grid;
            } else if (model.bottomCount == 3) {
                layout = R.layout.your_benefits_three_column_grid;
            } else if (model.bottomCount == 2) {
                layout = R.layout.your_benefits_two_column_grid;
            } else {
                // single item
                layout = R.layout.your_benefits_one_column_grid;
            }
        }

        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding assumes every holder is a DetailsViewHolder.
        bindDetailsViewHolder((DetailsViewHolder) holder, position);
    }

    public void bindDetailsViewHolder(final DetailsViewHolder holder, final int position) {
        // Calling getItemViewType here also refreshes isBrokerCard for this position, and the next
        // statement depends on that.
        final int viewType = getItemViewType(position);
        final YourBenefitModel yourBenefitModel = (YourBenefitModel) items.get(position);

        // The holder looked up only the root that matches the card kind, so the other root
        // reference is null.
        if (isBrokerCard)
            holder.cardConstraintLayout.setClipToOutline(true);
        else
            holder.cardLayout.setClipToOutline(true);

        // Color.parseColor throws on a malformed code such as a lone "#"; the exception is
        // swallowed and the bar falls back to the layout's colorPrimary.
        try {
            holder.colorBar.setBackgroundColor(Color.parseColor(yourBenefitModel.colorCode));
            holder.colorBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.colorBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        // With a URL the Glide-loaded logo is shown and logoText hidden; without one the text name
        // stands in.
        if (!TextUtils.isEmpty(yourBenefitModel.logUrl)) {
                loadLogo(yourBenefitModel.logUrl, holder.logoImage);
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.logoText.setVisibility(View.GONE);
        } else {
            holder.logoImage.setVisibility(View.GONE);
            holder.logoText.setText(yourBenefitModel.logoText);
            holder.logoText.setVisibility(View.VISIBLE);
        }

        // Reset on every bind because holders are recycled; only provider cards with a group id
        // show it again below.
        holder.groupIdText.setVisibility(View.GONE);

        // Provider cards only: the broker layout gets none of the table or action-row binding
        // below.
        if (viewType != R.layout.your_benefits_broker_viwe) {
            // Cleared because a recycled holder still has the rows added for its previous card.
            holder.commandTable.removeAllViews();
            holder.carrierText.setText(yourBenefitModel.carrierText);

            if (!TextUtils.isEmpty(yourBenefitModel.groupId)) {
                holder.groupIdText.setText(String.format("%s %s", activity.getString(R.string.group_id), yourBenefitModel.groupId));
                holder.groupIdText.setVisibility(View.VISIBLE);
            } else {
                holder.groupIdText.setVisibility(View.GONE);
            }

            // Action rows are bound by index into actions: the first for actions[0], the second
            // when bottomCount is at least 2, and the third at 3. This matches the column count
            // that getItemViewType picked.
            if (yourBenefitModel.bottomCount > 0 && yourBenefitModel.bottomCount >= 1) {
                holder.phoneIcon.setImageResource(iconFor(yourBenefitModel.actions.get(0).type));

                holder.phoneRow.setOnClickListener(new BenefitFirstActionListener(BenefitsCardAdapter.this, yourBenefitModel));
                if (yourBenefitModel.bottomCount >= 2) {
                    holder.emailIcon.setImageResource(iconFor(yourBenefitModel.actions.get(1).type));
                    holder.emailRow.setOnClickListener(new BenefitSecondActionListener(BenefitsCardAdapter.this, yourBenefitModel));

                    if (yourBenefitModel.bottomCount >= 3) {
                        holder.websiteIcon.setImageResource(iconFor(yourBenefitModel.actions.get(2).type));
                        holder.websiteRow.setOnClickListener(new BenefitThirdActionListener(BenefitsCardAdapter.this, yourBenefitModel));
                    }
                }
            }
            // Hidden on every provider bind; the visible table content comes from the rows
            // inflated below.
            holder.row1.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);
            holder.row3.setVisibility(View.GONE);

            // Construct a table of commands and addresses.

            // First are the commands.
            int tableRowCount = yourBenefitModel.commands.size();
            // Each row group has its own try, so a failure is logged through AnalyticsEvents and
            // skips only the remaining rows of that group.
            try {
                for (int i = 0; i < tableRowCount; i++) {
                    // Every row uses dynamic_view_tablerow with this adapter as its click
                    // listener, so onClick records the text and opens the context menu. Comment
                    // rows get PrimaryContextMenuListener.
                    LayoutInflater commandRowLayoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dynamicView = commandRowLayoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
                    TextView textView = dynamicView.findViewById(R.id.command_text);
                    textView.setText(yourBenefitModel.commands.get(i));
                    textView.setOnClickListener(this);
                    textView.setOnCreateContextMenuListener(new PrimaryContextMenuListener(this));
                    holder.commandTable.addView(dynamicView, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception ex) {
                AnalyticsEvents.logException(activity, ex);
            }

            // Add address items, if included.
            tableRowCount = yourBenefitModel.addressList.size();
            try {
                for (int i = 0; i < tableRowCount; i++) {
                    LayoutInflater addressRowLayoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dynamicView = addressRowLayoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
                    TextView textView = dynamicView.findViewById(R.id.command_text);
                    textView.setText(yourBenefitModel.addressList.get(i));
                    textView.setOnClickListener(this);
                    // Address rows use SecondaryContextMenuListener instead of the primary one.
                    textView.setOnCreateContextMenuListener(new SecondaryContextMenuListener(this));
                    holder.commandTable.addView(dynamicView, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception ex) {
                AnalyticsEvents.logException(activity, ex);
            }

            // Prepare rows for phone and fax numbers, if included.
            tableRowCount = yourBenefitModel.contactList.size();
            try {
                for (int i = 0; i < tableRowCount; i++) {
                    LayoutInflater contactRowLayoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dynamicView = contactRowLayoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
                    TextView textView = dynamicView.findViewById(R.id.command_text);
                    textView.setText(yourBenefitModel.contactList.get(i));
                    textView.setOnClickListener(this);
                    // The phone and fax listener also receives the holder and the row view it
                    // belongs to.
                    textView.setOnCreateContextMenuListener(new PhoneContextMenuListener(this, holder, dynamicView));
                }
            } catch (Exception ex) {
                AnalyticsEvents.logException(activity, ex);
            }
        }

        // The arrow appears only when there are broker details or comments to expand.
        if (yourBenefitModel.brokerDetails.size() > 0 || yourBenefitModel.commands.size() > 0) {
            holder.arrowLayout.setVisibility(View.VISIBLE);
        } else {
            holder.arrowLayout.setVisibility(View.GONE);
        }

        // A new listener on every bind captures this position, holder and model.
        holder.arrowLayout.setOnClickListener(new BenefitExpandClickListener(BenefitsCardAdapter.this, position, holder, yourBenefitModel));
        // Expanded state is looked up by position alone; the stored value is not read.
        if (expandedPositions.containsKey(position)) {
            holder.commandTable.setVisibility(View.VISIBLE);

            // Broker cards show the first header's name, and provider cards show their own
            // carrierText.
            if (viewType != R.layout.your_benefits_broker_viwe) {
                holder.carrierText.setText(yourBenefitModel.carrierText);
            } else {
                holder.carrierText.setText(headerName);
            }

            // A non-null brokerRecycler means the inflated layout contains the nested broker list;
            // other layouts only switch the arrow.
            if (holder.brokerRecycler != null) {
                holder.brokerRecycler.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(yourBenefitModel.logUrl)) {
                    holder.logoText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(yourBenefitModel.logoText)) {
                    holder.logoText.setText(yourBenefitModel.logoText);
                    holder.logoText.setVisibility(View.VISIBLE);
                } else {
                    holder.logoText.setVisibility(View.GONE);
                }

                holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.benefits_arrow_up));

                LinearLayoutManager brokerLayoutManager = new LinearLayoutManager(activity);
                holder.brokerRecycler.setLayoutManager(brokerLayoutManager);
                // A new BrokerDetailsAdapter over brokerDetails is created on every expanded bind.
                BrokerDetailsAdapter brokerDetailsAdapter = new BrokerDetailsAdapter(activity, yourBenefitModel.brokerDetails);
                holder.brokerRecycler.setAdapter(brokerDetailsAdapter);
            } else {
                if (yourBenefitModel.brokerDetails.size() > 0 || yourBenefitModel.commands.size() > 0) {
                    holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.benefits_arrow_up));
                    holder.arrowLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowLayout.setVisibility(View.GONE);
                    holder.arrowImage.setVisibility(View.GONE);
                }
            }
        } else {
            // Collapsed: the command table and any nested list are hidden and the arrow points
            // down.
            holder.commandTable.setVisibility(View.GONE);

            if (holder.brokerRecycler != null) {
                holder.brokerRecycler.setVisibility(View.GONE);
                holder.carrierText.setVisibility(View.VISIBLE);

                if (viewType != R.layout.your_benefits_broker_viwe) {
                    holder.carrierText.setText(yourBenefitModel.carrierText);
                } else {
                    holder.carrierText.setText(headerName);
                }

                holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.benefits_arrow_down));
            } else {
                if (yourBenefitModel.brokerDetails.size() > 0 || yourBenefitModel.commands.size() > 0) {
                    holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.benefits_arrow_down));
                    holder.arrowLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowLayout.setVisibility(View.GONE);
                    holder.arrowImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id from getItemViewType and is inflated as is; only
        // parallex_view gets a ParallaxViewHolder.
        View itemView = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.parallex_view) {
            return new ParallaxViewHolder(itemView);
        } else {
            // Default, including details_view
            return new DetailsViewHolder(itemView);
        }
    }

    /**
     * Acts on the adapter's own activity, which must be a BaseActivity or the cast throws. It does
     * nothing for a null number or a finishing activity, and otherwise sets App_Rater_user_action
     * in SecurePrefs before dialing.
     */
    final void handlePhoneAction(Activity activity, final String text) {
        if (text != null && this.activity != null && !this.activity.isFinishing()) {
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            ((BaseActivity) this.activity).dialPhoneNumber(text, "benefits_card");
        }
    }

    /**
     * Uses the same finishing guard and preference flag as handlePhoneAction, then calls
     * BaseActivity.sendEmail with the benefits_card source tag.
     */
    final void handleEmailAction(Activity activity, final String text) {
        if (this.activity != null && !this.activity.isFinishing()) {
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            ((BaseActivity) this.activity).sendEmail(text, "benefits_card");
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail. Subject and
     * body travel as EXTRA_SUBJECT and EXTRA_TEXT.
     */
    final void sendEmailIntent(final String address, final String subject, final String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email_text)));
    }

    /**
     * Logs a TextCopied analytics event with the text, then writes it through the clipboard API
     * for the running SDK: the old text ClipboardManager below Honeycomb, otherwise a plain-text
     * ClipData labelled Copied Text. The toast follows a read-back of the clip, and any exception
     * is recorded to Crashlytics instead.
     */
    final void copyToClipboard(Activity activity, final String text) {
        AnalyticsEvents.logUserAction(activity, "TextCopied", text, "benefits_card");
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                showCopiedToast(clipboard.getText().toString());
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                android.content.ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                showCopiedToast(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Posts the toast runnable to the UI thread, so a caller on any thread can use it.
     */
    private void showCopiedToast(final String text) {
        activity.runOnUiThread(new ClipboardCopyToastRunnable(this));
    }

    /**
     * Marks a user action, then shows a titled dialog whose message is the group id. The OK
     * listener receives this adapter, the activity and the id.
     */
    private void showGroupIdDialog(Activity activity, final String groupID) {
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity, R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(this.activity.getString(R.string.group_number_text));
        alertDialogBuilder.setMessage(groupID);
        alertDialogBuilder.setPositiveButton(this.activity.getString(R.string.okay), new GroupNumberDialogListener(this, activity, groupID));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Uses the same guard and flag as handlePhoneAction, then opens the link through
     * BaseActivity.openLink.
     */
    private void openWebsite(Activity activity, final String text) {
        if (this.activity != null && !this.activity.isFinishing()) {
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            ((BaseActivity) this.activity).openLink(text, "benefits_card");
        }
    }

    /**
     * Dispatches by type: PHONE dials, EMAIL composes, WEBSITE opens the link and GROUP_ID shows
     * the group number dialog.
     */
    public void onActionClick(ContactAction contactAction) {
        Activity activity = this.activity;
        switch (contactAction.type) {
            case PHONE:
                handlePhoneAction(activity, contactAction.text);
                break;
            case EMAIL:
                handleEmailAction(activity, contactAction.text);
                break;
            case WEBSITE:
                openWebsite(activity, contactAction.text);
                break;
            case GROUP_ID:
                showGroupIdDialog(activity, contactAction.text);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only table rows with id command_text react. The text is saved first because
        // showContextMenu then runs the row's context-menu listener.
        if (v.getId() == R.id.command_text) {
            try {
                lastClickedText = ((TextView) v).getText().toString();
            } catch (Exception ex) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            }
            v.showContextMenu();
        }
    }

    /**
     * Holds the views of every benefit card layout. brokerRecycler is null in layouts without the
     * nested list, and binding uses that to tell them apart.
     */
    public class DetailsViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cardConstraintLayout;
        LinearLayout cardLayout;
        ImageView logoImage;
        TextView logoText;
        TextView groupIdText;
        TextView nameText;
        TextView carrierText;
        RelativeLayout phoneRow;
        RelativeLayout emailRow;
        RelativeLayout websiteRow;
        ImageView phoneIcon;
        ImageView emailIcon;
        ImageView websiteIcon;
        TableRow row1;
        TableRow row2;
        TableRow row3;
        TableLayout commandTable;
        View colorBar;
        RelativeLayout arrowLayout;
        ImageView arrowImage;
        RecyclerView brokerRecycler;

        private DetailsViewHolder(View itemView) {
            super(itemView);
            // Reads the static isBrokerCard, so getItemViewType must have run for this card's
            // position first. The same id resolves to a ConstraintLayout in the broker layout and
            // to a LinearLayout otherwise.
            if (isBrokerCard)
                cardConstraintLayout = itemView.findViewById(R.id.details_grid_layout);
            else
                cardLayout = itemView.findViewById(R.id.details_grid_layout);

            logoImage = itemView.findViewById(R.id.carrier_provider_logo);
            logoText = itemView.findViewById(R.id.carrier_provider_text);
            // Hidden by default; binding decides what becomes visible.
            logoText.setVisibility(View.GONE);
            groupIdText = itemView.findViewById(R.id.group_id_number);
            groupIdText.setVisibility(View.GONE);
            logoText.setVisibility(View.GONE);

            nameText = itemView.findViewById(R.id.carrier_provider_name);
            nameText.setVisibility(View.GONE);
            carrierText = itemView.findViewById(R.id.carrier_provider_name_below);

            phoneRow = itemView.findViewById(R.id.phone_number_rl);
            emailRow = itemView.findViewById(R.id.email_rl);
            websiteRow = itemView.findViewById(R.id.website_rl);

            phoneIcon = itemView.findViewById(R.id.phone_number_iv);
            emailIcon = itemView.findViewById(R.id.email_iv);
            websiteIcon = itemView.findViewById(R.id.website_iv);

            TextView phoneText = itemView.findViewById(R.id.commad_text_1);
            TextView emailText = itemView.findViewById(R.id.commad_text_2);
            TextView websiteText = itemView.findViewById(R.id.commad_text_3);

            row1 = itemView.findViewById(R.id.row_1);
            row2 = itemView.findViewById(R.id.row_2);
            row3 = itemView.findViewById(R.id.row_3);
            commandTable = itemView.findViewById(R.id.commend_table);

            colorBar = itemView.findViewById(R.id.color_bar);

            arrowLayout = itemView.findViewById(R.id.benefits_arrow_rl);
            arrowLayout.setVisibility(View.GONE);
            arrowImage = itemView.findViewById(R.id.benefits_list_arrow);
            brokerRecycler = itemView.findViewById(R.id.your_benefits_broker_recycler_view);
        }

    }

    /**
     * Header holder that shows the static feature name once, at creation; an adapter created later
     * does not update existing holders.
     */
    public class ParallaxViewHolder extends RecyclerView.ViewHolder {
        TextView featureNameText;

        public ParallaxViewHolder(View itemView) {
            super(itemView);
            ShapeableImageView bgImage = itemView.findViewById(R.id.dashboard_bg);
            featureNameText = itemView.findViewById(R.id.feature_name);

            featureNameText.setText(BenefitsCardAdapter.getFeatureName());
        }
    }
}
