/*
 * Shows emergency contacts in a RecyclerView, one card per contact. The constructor copies the
 * given list into the adapter's own contacts list. bindContact finds which of home, mobile or work
 * matches the contact's default number and shows that number with its label, using
 * formatPhoneNumber to render digits. Tapping a row's value layout shows the loading dialog and
 * passes the contact to the listener from setListener. removeContact and refresh keep the view in
 * step with the list.
 */
package app.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.model.EmergencyDetailModel;

import java.util.ArrayList;

import app.util.LoadingDialog;

public class EmergencyContactAdapter extends RecyclerView.Adapter {

    /**
     * getContacts returns this same list, so a caller that changes it must call refresh to update
     * the view.
     */
    final ArrayList contacts = new ArrayList<>();
    EmergencyContactListener listener;
    Activity activity;
    private LayoutInflater inflater;

    public EmergencyContactAdapter(Activity activity, ArrayList data) {
        // When the activity is null or finishing, the constructor stops here, so contacts stays
        // empty and getItemCount is 0; no row is created, which keeps the unset inflater from
        // being used.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        // Null or empty data leaves the list empty.
        if (data != null && data.size() > 0) {
            contacts.clear();
            contacts.addAll(data);
        }
    }

    // Formats the digits of a number as "(123) 456-7890"
    private String formatPhoneNumber(String number) {
        // Non-digit characters are dropped first, so any punctuation in the input is ignored.
        StringBuilder digits = new StringBuilder();
        StringBuilder formatted = new StringBuilder();

        char[] chars = number.toCharArray();
        for (int i = 0; i < chars.length; ++i)
            if (Character.isDigit(chars[i]))
                digits.append(chars[i]);

        // Fewer than 3 digits yield an empty string, and digits past the tenth are dropped. For
        // "555-1234" the digits are 5551234, giving "(555) 123-4"; for "1-800-555-0100-9" the
        // digits are 18005550100, giving "(180) 055-5010".
        if (digits.toString().length() >= 3) {
            formatted.append(new String() + "(" + digits.toString().substring(0, 3) + ") ");
            if (digits.toString().length() >= 6) {
                formatted.append(new String() + digits.toString().substring(3, 6) + "-");
                if (digits.toString().length() >= 10) {
                    formatted.append(digits.toString().substring(6, 10));
                } else {
                    formatted.append(digits.toString().substring(6));
                }
            } else {
                formatted.append(digits.toString().substring(3));
            }
        }

        return formatted.toString();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ArrayList getContacts() {
        return contacts;
    }

    /**
     * position must be within the list; notifyItemRemoved updates only that row instead of
     * rebinding the whole list.
     */
    public void removeContact(int position) {
        contacts.remove(position);
        notifyItemRemoved(position);
    }

    public void setListener(EmergencyContactListener listener) {
        this.listener = listener;
    }

    public void bindContact(EmergencyContactViewHolder holder, int position) {
        // Positions past the end of the list are skipped.
        if (contacts.size() <= 0 || position >= contacts.size()) {
            return;
        }
        try {
            String name = ((EmergencyDetailModel) contacts.get(position)).getName();
            String relation = ((EmergencyDetailModel) contacts.get(position)).getRelation();
            String default_contact_number = ((EmergencyDetailModel) contacts.get(position)).getDefault_contact_number();
            String home = ((EmergencyDetailModel) contacts.get(position)).getHome();
            String mobile = ((EmergencyDetailModel) contacts.get(position)).getMobile();
            String work = ((EmergencyDetailModel) contacts.get(position)).getWork();

            String number = "";

            // A default number starting with "(" is taken as already formatted, so each candidate
            // is formatted before comparing. Otherwise the raw strings are compared, ignoring
            // case. Home, mobile and work are tried in that order, the first match wins, and with
            // no match number stays empty. For example, default "(555) 123-4567" and home
            // "555.123.4567" match, so the home label in parentheses is placed before "(555)
            // 123-4567".
            if (default_contact_number.startsWith("(")) {
                if (home != null && default_contact_number.equalsIgnoreCase(formatPhoneNumber(home))) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getHome()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_home);
                        number = "(" + label + ") " + formatPhoneNumber(home);
                    }
                } else if (mobile != null && default_contact_number.equalsIgnoreCase(formatPhoneNumber(mobile))) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getMobile()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_mobile);
                        number = "(" + label + ") " + formatPhoneNumber(mobile);
                    }
                } else if (work != null && default_contact_number.equalsIgnoreCase(formatPhoneNumber(work))) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getWork()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_work);
                        number = "(" + label + ") " + formatPhoneNumber(work);
                    }
                }
            } else {
                if (default_contact_number.equalsIgnoreCase(home)) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getHome()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_home);
                        number = "(" + label + ") " + formatPhoneNumber(home);
                    }
                } else if (default_contact_number.equalsIgnoreCase(mobile)) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getMobile()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_mobile);
                        number = "(" + label + ") " + formatPhoneNumber(mobile);
                    }
                } else if (default_contact_number.equalsIgnoreCase(work)) {
                    if (contacts != null && (((EmergencyDetailModel) contacts.get(position)).getWork()) != null) {
                        String label = activity.getResources().getString(R.string.emergency_work);
                        number = "(" + label + ") " + formatPhoneNumber(work);
                    }
                }
            }

            holder.nameText.setText(name);

            // "Select", in any case, is treated as no relation chosen and shown as blank.
            if (relation.equalsIgnoreCase("Select")) {
                holder.relationText.setText("");
            } else {
                holder.relationText.setText(relation);
            }
            // Only a missing string resource is caught; the row then keeps the text it showed
            // before, because these setText calls are skipped.
            holder.numberText.setText(number);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (position < contacts.size()) {
            bindContact((EmergencyContactViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        itemView = inflater.inflate(viewType, parent, false);

        return new EmergencyContactViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {

        return R.layout.emergency_contact_card;
    }

    public interface EmergencyContactListener {
        void onContactSelected(EmergencyDetailModel item);
    }

    /**
     * Shows the loading dialog on every tap of a row that has a position, then passes the tapped
     * contact on. setListener must have been called first, since the listener is used without a
     * check.
     */
    class EmergencyContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            LoadingDialog.show(activity);
            // The dialog is shown before this check, so it appears even when the position is past
            // the list and no contact is passed on.
            if (contacts.size() > holder.getAdapterPosition()) {
                listener.onContactSelected((EmergencyDetailModel) contacts.get(holder.getAdapterPosition()));
            }

        }

        final EmergencyContactViewHolder holder;

        EmergencyContactClickListener(EmergencyContactViewHolder holder, EmergencyContactAdapter adapter) {
            this.holder = holder;
        }
    }

    public class EmergencyContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView numberText;
        private final TextView relationText;

        EmergencyContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.contact_name);
            numberText = itemView.findViewById(R.id.contact_number);
            relationText = itemView.findViewById(R.id.contact_relation);

            // Only the value layout gets a click listener; if the card layout has no value_layout,
            // the row does not react to taps.
            LinearLayout valueLayout = itemView.findViewById(R.id.value_layout);
            if (valueLayout != null) {
                valueLayout.setOnClickListener(new EmergencyContactClickListener(this, EmergencyContactAdapter.this));
            }
        }
    }
}
