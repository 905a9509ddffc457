/*
 * Shows one card per broker contact in a RecyclerView and routes taps on a card to phone, email,
 * browser or clipboard actions. bindContact fills each ContactViewHolder with the contact name, up
 * to three action icons taken from contactIcons, and one inflated table row for each entry of
 * commands, addressList and contactList. Icon taps go to listener objects built with this adapter
 * and the row position. Text rows send taps to onClick, which records the text in lastCopiedText
 * and opens that row's context menu. onContactAction dispatches on an action's type to callPhone,
 * openLink or sendEmail, and each of these first sets the App_Rater_user_action flag and logs an
 * analytics event.
 */
package app.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.model.YourBenefitModel.BrokerContactDetails;

import java.util.ArrayList;
import java.util.List;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class BrokerDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener{

  /**
   * The constructor fills this once with addAll, so adding to or removing from the caller's list
   * afterwards does not change the rows. Elements are cast to BrokerContactDetails when bound.
   */
  List contacts = new ArrayList();
  Activity activity;
  private  LayoutInflater inflater;
  /**
   * Both arguments must be non-null: addAll throws on a null list, and LayoutInflater.from needs a
   * real context to find the inflater service.
   */
  public BrokerDetailsAdapter(Activity activity, List contacts) {
     this.activity = activity;
    inflater = LayoutInflater.from(this.activity);
    this.contacts.addAll(contacts);
  }


  /**
   * Runs the selected contact action according to its type.
   */
  final void onContactAction(BenefitsCardAdapter.ContactAction contactAction) {
    // The action text is passed on as the phone number, link or address. Any other type falls to
    // default and does nothing.
    switch (contactAction.type) {
      case PHONE:
        callPhone(activity, contactAction.text);
        break;

      case WEBSITE:
        openLink(activity, contactAction.text);
        break;

      case EMAIL:
        sendEmail(activity, contactAction.text);
        break;
      default:
        break;
    }
  }

  /**
   * Start dialer on user selection
   */
  final void callPhone(Activity activity, String contact) {

    // The flag is written before the checks below, so it is recorded even when dialing is then
    // skipped.
    SecurePrefs.getInstance().
            putBoolean("App_Rater_user_action", true);

    AnalyticsEvents.logUserAction(activity, "Phone", contact, "benefits_card");

    // Dialing is skipped for a null number or a missing or finishing activity. The cast requires
    // the activity to be a BaseActivity, otherwise a ClassCastException is thrown.
    if (contact != null && this.activity != null && !this.activity.isFinishing()) {
      ((BaseActivity) this.activity).dialPhoneNumber(contact, "benefits_card");
    }
  }

  /**
   * send email
   */
  final void sendEmail(Activity activity, String contact) {
    SecurePrefs.getInstance().
            putBoolean("App_Rater_user_action", true);


    AnalyticsEvents.logUserAction(activity, "Email", contact, "benefits_card");
    // ACTION_SEND with text/plain and the address in EXTRA_EMAIL offers every app that accepts
    // plain-text sharing, without a chooser. If no app handles it, ActivityNotFoundException from
    // startActivity reaches the caller.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contact});
    this.activity.startActivity(intent);
  }

  /**
   * Compose an email with subject and body through a chooser.
   */
  final void composeEmail(String contact, String subject, String message) {
    // ACTION_SENDTO with a mailto: URI limits the choice to email apps: contact x becomes the data
    // mailto:x. The chooser is titled with send_email_text.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact));
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, message);
    this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.send_email_text)));
  }

  /**
   * Copy to clipboard.
   */
  @SuppressWarnings("deprecation")
  final void copyToClipboard(Activity activity, String contact) {
    AnalyticsEvents.logUserAction(activity, "TextCopied", contact, "benefits_card");

    // Any exception while writing the clipboard or reading it back, such as a null service or
    // clip, is caught and discarded, so no toast appears and nothing is logged.
    try {
      // Below Honeycomb only the text-package ClipboardManager exists, hence the deprecation
      // suppression. Newer releases store a ClipData labelled Copied Text.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(contact);
        // The toast is triggered only after the new value has been read back from the clipboard.
        notifyCopied(clipboard.getText().toString());
      } else {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Copied Text", contact);
        clipboard.setPrimaryClip(clipData);
        notifyCopied(clipboard.getPrimaryClip().getItemAt(0).getText()
                .toString());
      }
    } catch (Exception e) {
    }
  }

  /**
   * notify copied.
   */
  private void notifyCopied(String text) {
    // Posts the toast runnable to the UI thread, so this may be called from any thread. Only this
    // adapter is handed to the runnable.
    this.activity.runOnUiThread(new ClipboardToastRunnable(this));
  }

  /**
   * Opens the link in a browser, adding http:// when no scheme is given.
   */
  private void openLink(Activity activity, String link) {
    Intent intent;

    SecurePrefs.getInstance().
            putBoolean("App_Rater_user_action", true);

    AnalyticsEvents.logUserAction(activity, "Link", link, "benefits_card");
    try {
      // A null or empty link shows link_error_text instead of launching anything.
      if (!TextUtils.isEmpty(link)) {
        link = link.trim();
        Uri uri = (link.startsWith("http://") || link.startsWith("https://"))
                ? Uri.parse(link) : Uri.parse("http://" + link);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        this.activity.startActivity(intent);
      } else {
        Toast.makeText(activity, this.activity.getString(R.string.link_error_text), Toast.LENGTH_LONG).show();
      }

    } catch (ActivityNotFoundException e) {
      // Reached when no app can handle the VIEW intent: the user sees no_browser_text and the
      // exception is logged.
      Toast.makeText(activity, this.activity.getString(R.string.no_browser_text), Toast.LENGTH_LONG).show();
      AnalyticsEvents.logException(this.activity, e);
    }

  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
    View view;

      // The view is inflated without attaching it to the parent, as RecyclerView requires, and
      // every view type gets this same row layout.
      view = this.inflater.inflate(R.layout.your_benefits_recycler_view_row, viewGroup, false);

    return new ContactViewHolder(view);
  }

  /**
   * Rebinds a recycled holder from scratch. Old table rows are removed and all three icon rows are
   * hidden, then only the ones backed by data are shown again, so nothing from a previously bound
   * contact carries over.
   */
  public void bindContact(ContactViewHolder holder, int position) {
    TextView commandText;

    // With an empty contacts list the holder is left untouched.
    if (contacts.size() > 0) {

      holder.commandTable.removeAllViews();
      holder.firstActionRow.setVisibility(View.GONE);
      holder.secondActionRow.setVisibility(View.GONE);
      holder.thirdActionRow.setVisibility(View.GONE);

      // A null name clears the text rather than keeping the name the recycled holder showed
      // before.
      if((((BrokerContactDetails) contacts.get(position)).contactName) != null)
      holder.contactNameView.setText((((BrokerContactDetails) contacts.get(position)).contactName));
      else
      holder.contactNameView.setText("");

      // Icon slot i is shown only when contactIcons has more than i entries and entry i is
      // non-null. For example, two icons show the first and second rows and leave the third GONE.
      // Each entry is used as a drawable resource id.
      if (((BrokerContactDetails) contacts.get(position)).contactIcons.size() > 0 && ((BrokerContactDetails) contacts.get(position)).contactIcons.get(0) != null) {
        holder.firstActionRow.setVisibility(View.VISIBLE);
        holder.firstActionIcon.setVisibility(View.VISIBLE);
        holder.firstActionIcon.setImageResource((((BrokerContactDetails) contacts.get(position)).contactIcons.get(0)));
        // The listener keeps this adapter and the bound position, not the contact object.
        holder.firstActionIcon.setOnClickListener(new BrokerContactFirstListener(this, position));
      }

      if (((BrokerContactDetails) contacts.get(position)).contactIcons.size() > 1 && ((BrokerContactDetails) contacts.get(position)).contactIcons.get(1) != null) {
        holder.secondActionRow.setVisibility(View.VISIBLE);
        holder.secondActionIcon.setVisibility(View.VISIBLE);
        holder.secondActionIcon.setImageResource((((BrokerContactDetails) contacts.get(position)).contactIcons.get(1)));
        holder.secondActionIcon.setOnClickListener(new BrokerContactSecondListener(this, position));
      }

      if (((BrokerContactDetails) contacts.get(position)).contactIcons.size() > 2 && ((BrokerContactDetails) contacts.get(position)).contactIcons.get(2) != null) {
        holder.thirdActionRow.setVisibility(View.VISIBLE);
        holder.thirdActionIcon.setVisibility(View.VISIBLE);
        holder.thirdActionIcon.setImageResource((((BrokerContactDetails) contacts.get(position)).contactIcons.get(2)));
        holder.thirdActionIcon.setOnClickListener(new BrokerContactThirdListener(this, position));

      }
      // row1 to row3 are hidden on every bind. The text entries below are added to commandTable
      // instead.
      holder.row1.setVisibility(View.GONE);
      holder.row2.setVisibility(View.GONE);
      holder.row3.setVisibility(View.GONE);
      // Adds one dynamic_view_tablerow per command in list order. Commands, then addresses, then
      // contact entries are appended, which is their order on screen. The three loops differ only
      // in the source list and the context menu listener they attach.
      for (int count = 0, length = ((BrokerContactDetails) contacts.get(position)).commands.size(); count < length;
           count++) {
        try {
          LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // The row is inflated with a null parent. addView below supplies WRAP_CONTENT
          // TableLayout params.
          View tableRow = layoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
          commandText = tableRow.findViewById(R.id.command_text);
          commandText.setText(((BrokerContactDetails) contacts.get(position)).commands.get(count));
          // A tap on the row goes to this adapter's onClick, which opens the context menu set on
          // the next line.
          commandText.setOnClickListener(this);
          commandText.setOnCreateContextMenuListener(new ContactContextMenuListener(this));
          holder.commandTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } catch (Exception e) {
          // A failing row is logged and stops this loop, so the rest of this list is skipped while
          // the other two lists are still added.
          AnalyticsEvents.logException(activity, e);
          break;
        }
      }

      for (int count = 0, length = ((BrokerContactDetails)contacts.get(position)).addressList.size(); count < length;
           count++) {
        try {
          LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View tableRow = layoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
          commandText = tableRow.findViewById(R.id.command_text);
          commandText.setText(((BrokerContactDetails) contacts.get(position)).addressList.get(count));
          commandText.setOnClickListener(this);
          // Address rows get a DetailContextMenuListener, whereas command rows get a
          // ContactContextMenuListener.
          commandText.setOnCreateContextMenuListener(new DetailContextMenuListener(this));
          holder.commandTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } catch (Exception e) {
          AnalyticsEvents.logException(activity, e);
          break;
        }

      }

      for (int count = 0, length = ((BrokerContactDetails) contacts.get(position)).contactList.size(); count < length;
           count++) {
        try {
          LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View tableRow = layoutInflater.inflate(R.layout.dynamic_view_tablerow, null);
          commandText = tableRow.findViewById(R.id.command_text);
          commandText.setText((((BrokerContactDetails) contacts.get(position)).contactList.get(count)));
          commandText.setOnClickListener(this);
          // Contact-list rows get a plain ContextMenuListener.
          commandText.setOnCreateContextMenuListener(new ContextMenuListener(this));
          holder.commandTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } catch (Exception e) {
          AnalyticsEvents.logException(activity, e);
          break;
        }

      }
      holder.bottomView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lighter_grey));

    }
  }

  /**
   * Caches the views of one inflated your_benefits_recycler_view_row. An id missing from that
   * layout leaves its field null.
   */
  public class ContactViewHolder extends RecyclerView.ViewHolder {
    TextView contactNameView;
    TableRow row1, row2, row3;
    TableLayout commandTable;
    ImageView firstActionIcon, secondActionIcon, thirdActionIcon;
    RelativeLayout firstActionRow, secondActionRow, thirdActionRow;
    View bottomView;

    ContactViewHolder(View view) {
      super(view);
      contactNameView = view.findViewById(R.id.contact_name);
      firstActionRow = view.findViewById(R.id.first_action_image_rl);
      firstActionIcon = view.findViewById(R.id.first_action_image);
      secondActionRow = view.findViewById(R.id.second_action_image_rl);
      secondActionIcon = view.findViewById(R.id.second_action_image);
      thirdActionRow = view.findViewById(R.id.third_action_image_rl);
      thirdActionIcon = view.findViewById(R.id.third_action_image);
      bottomView = view.findViewById(R.id.bottomView);
      commandTable = view.findViewById(R.id.commend_table);
      row1 = view.findViewById(R.id.row_1);
      row2 = view.findViewById(R.id.row_2);
      row3 = view.findViewById(R.id.row_3);


    }
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

    // Every holder comes from onCreateViewHolder, which only builds ContactViewHolder, so the cast
    // holds.
    ContactViewHolder holder = (ContactViewHolder)viewHolder;
    bindContact(holder, position);
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the list size for every position, so all rows share one view type.
    // onCreateViewHolder ignores the value.
    return contacts.size();

  }


  @Override
  public void onClick(View view) {
    // Only command_text rows react to taps.
    if (view.getId() == R.id.command_text) {

      try {
        // The text goes into the static lastCopiedText, shared by every adapter instance, before
        // the context menu opens. If the view is not a TextView, the exception is dropped and the
        // previous value stays.
        lastCopiedText = ((TextView) view).getText().toString();
      } catch (Exception e) {

      }
      view.showContextMenu();

    }
  }

  /**
   * Starts empty and is overwritten on each tap on a text row.
   */
  static String lastCopiedText = "";
}
