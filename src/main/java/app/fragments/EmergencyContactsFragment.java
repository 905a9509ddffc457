/*
 * Keeps up to two emergency contacts for the signed-in user in SecurePrefs, in a first and a
 * second slot of seven string keys each, every key prefixed with the user id. On view creation the
 * cached slots are rendered, then a view request (code 18) is sent; its reply overwrites both
 * slots and the list is rebuilt from prefs, not from the reply. A swipe opens a confirm dialog,
 * and a successful delete reply (code 20) removes the matching slot, moving the second contact up
 * when the first is removed. Status code 2 in either reply opens a session-expired dialog whose
 * confirmation leads to the login screen.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DeleteEmergencyContactsApi;
import com.rennetra.api.ViewEmergencyContactsApi;
import com.rennetra.model.DeleteEmergencyContactsModel;
import com.rennetra.model.EmergencyDetailModel;
import com.rennetra.model.ViewEmergencyContactsModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.adapters.EmergencyContactAdapter;
import app.adapters.SwipeToDeleteCallback;

import app.dialog.CustomDialog;

import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

public class EmergencyContactsFragment extends AppRaterFragment implements View.OnClickListener, EmergencyContactAdapter.EmergencyContactListener {

    /**
     * Id that a successful delete reply passes to removeContact and that
     * clearSecondContactIfSelected compares with the stored second id.
     */
    String selectedContactId;

    /**
     * Runs when the session-expired dialog is confirmed: the session is preserved, LoginActivity
     * starts with CLEAR_TASK and NEW_TASK so the existing task is cleared beneath it, and this
     * activity is finished.
     */
    CustomDialog.CustomDialogPositiveListener logoutCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            SecurePrefs.getInstance().preserveSession();
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
        }
    };

    private RecyclerView contactsRecyclerView;
    private TextView emptyTextView;
    /**
     * Prefix of every stored contact key; re-read from the USER_ID pref by initViews,
     * fetchContacts and deleteContact.
     */
    private String userId;
    private String authToken;
    private ImageView addCardButton;
    private ConstraintLayout footerLayout;
    /**
     * Toolbar title; onCreate replaces it only when it is empty.
     */
    private String title = "Emergency Contacts";
    /**
     * Raw list reused by every refreshContactList call: cleared, refilled with at most two models
     * and handed to a new adapter.
     */
    private ArrayList contacts = new ArrayList();
    /**
     * Replaced on each non-empty refresh; onSwiped reads its contact count to reject stale
     * positions.
     */
    EmergencyContactAdapter contactsAdapter;

    // Removes the stored data of the second contact if it is the selected contact
    private void clearSecondContactIfSelected(String contactId) {
        String secondContactId = SecurePrefs.getInstance().getString(userId + "_second_contact_id", "");

        // The match ignores case. Blanking all seven keys makes refreshContactList skip the second
        // slot, since it tests the name key for emptiness.
        if (selectedContactId.equalsIgnoreCase(secondContactId)) {
            SecurePrefs.getInstance().putString(userId + "_second_contact_id", "");
            SecurePrefs.getInstance().putString(userId + "_second_contact_name", "");
            SecurePrefs.getInstance().putString(userId + "_second_home_no", "");
            SecurePrefs.getInstance().putString(userId + "_second_mobile_no", "");
            SecurePrefs.getInstance().putString(userId + "_second_work_no", "");
            SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", "");
            SecurePrefs.getInstance().putString(userId + "_second_default_contact", "");
        }
    }

    /** The swipe handler; its yes/no listeners reach this fragment through it. */
    abstract class DialogHost extends SwipeToDeleteCallback {
        /**
         * Captured at construction; the anonymous subclass in setupSwipeToDelete supplies
         * onSwiped.
         */
        final EmergencyContactsFragment outer = EmergencyContactsFragment.this;

        DialogHost(Context context) {
            super(context);
        }
    }

    // Configures swipe-to-delete behavior for contact RecyclerView
    private void setupSwipeToDelete() {
        // Called from refreshContactList's posted runnable whenever a non-empty list is shown, so
        // each such refresh attaches another ItemTouchHelper to the same RecyclerView.
        SwipeToDeleteCallback swipeCallback = new DialogHost(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // If viewHolder.getAdapterPosition() is at or past the adapter's contact count, the adapter is
                // refreshed and no dialog opens.
                if (viewHolder.getAdapterPosition() >= contactsAdapter.getContacts().size()) {
                    contactsAdapter.refresh();
                    return;
                }
                try {
                    // The position is read before the dialog opens and handed to the yes listener,
                    // so the choice applies to the row that was swiped; the no listener gets only
                    // this callback.
                    int adapterPosition = viewHolder.getAdapterPosition();
                    String title = getString(R.string.app_name_in_dialog);
                    String msg = getString(R.string.delete_contact);
                    AlertDialogs.showAlertDialog(requireActivity(), title, msg,
                            getString(R.string.yes),
                            getString(R.string.no), false,
                            new EmergencyDeleteClickListener(this, adapterPosition),
                            new ConfirmDialogClickListener(this));
                } catch (Exception e) {
                    // requireActivity() throws IllegalStateException when the fragment is
                    // detached; this and any other failure while building the dialog are logged,
                    // not rethrown.
                    AnalyticsEvents.logException(getActivity(), e);
                }
            }
        };

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(contactsRecyclerView);
    }

    // Handles delete response and updates UI accordingly
    private void handleDeleteResponse(final DeleteEmergencyContactsModel model) {
        // Runs for a code-20 reply. Work is posted to the UI thread because it shows dialogs and
        // edits views, and getActivity() is checked again inside the runnable since the fragment
        // can detach before it runs. Status 2 asks the user to log in again, status 1 drops
        // selectedContactId from the slots, and any other status or a null model only dismisses
        // the loader.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                LoadingDialog.dismissForActivity(getActivity());
                if (model != null) {
                    if (model.getStatus_code() == 2) {
                        Dialogs.showConfirm(getActivity(),
                                getString(R.string.session_expired), logoutCallback);
                    } else if (model.getStatus_code() == 1) {
                        removeContact(selectedContactId);
                    }
                }
            }
        });
    }

    // Handles fetch response and stores fetched contact data
    private void handleViewResponse(final ViewEmergencyContactsModel model) {
        // Runs for a code-18 reply with the same UI-thread posting and detach checks as
        // handleDeleteResponse. Any status other than 2 is treated as data: with a list present,
        // both slots are blanked and at most the first two entries are stored, so a reply of three
        // contacts keeps indices 0 and 1, and a reply of one leaves the second slot empty. This
        // method does not dismiss the loading dialog.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (model != null) {
                    if (model.getStatus_code() == 2) {
                        Dialogs.showConfirm(getActivity(),
                                getString(R.string.session_expired), logoutCallback);
                    } else {
                        // The store is wiped only when the server returned a list, so a null list
                        // keeps the cached contacts. An empty list clears the store and rebuilds
                        // the screen before returning.
                        if (model.getEmergency_contact_details() != null) {
                            clearAllContacts();
                            List<EmergencyDetailModel> emergencyContactList = model.getEmergency_contact_details();
                            if (emergencyContactList == null || emergencyContactList.size() == 0) {
                                refreshContactList();
                                return;
                            }

                            // Store first contact
                            SecurePrefs.getInstance().putString(userId + "_first_contact_id", emergencyContactList.get(0).getId());
                            SecurePrefs.getInstance().putString(userId + "_first_contact_name", emergencyContactList.get(0).getName());
                            SecurePrefs.getInstance().putString(userId + "_first_home_no", emergencyContactList.get(0).getHome());
                            SecurePrefs.getInstance().putString(userId + "_first_mobile_no", emergencyContactList.get(0).getMobile());
                            SecurePrefs.getInstance().putString(userId + "_first_work_no", emergencyContactList.get(0).getWork());
                            SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", emergencyContactList.get(0).getRelation());
                            SecurePrefs.getInstance().putString(userId + "_first_default_contact", emergencyContactList.get(0).getDefault_contact_number());

                            // Store second contact if available
                            if (emergencyContactList.size() > 1) {
                                SecurePrefs.getInstance().putString(userId + "_second_contact_id", emergencyContactList.get(1).getId());
                                SecurePrefs.getInstance().putString(userId + "_second_contact_name", emergencyContactList.get(1).getName());
                                SecurePrefs.getInstance().putString(userId + "_second_home_no", emergencyContactList.get(1).getHome());
                                SecurePrefs.getInstance().putString(userId + "_second_mobile_no", emergencyContactList.get(1).getMobile());
                                SecurePrefs.getInstance().putString(userId + "_second_work_no", emergencyContactList.get(1).getWork());
                                SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", emergencyContactList.get(1).getRelation());
                                SecurePrefs.getInstance().putString(userId + "_second_default_contact", emergencyContactList.get(1).getDefault_contact_number());
                            }
                        }
                        refreshContactList();
                    }
                }
            }
        });
    }

    /**
     * Hides the bottom navigation and styles the toolbar with title; run at view creation and
     * again on each resume.
     */
    private void setupToolbar() {
        ((BaseActivity) getActivity()).setBottomNavVisible(false);
        applyToolbarStyle(title, true, true, false, false, true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Re-reads the user id and token from prefs. The result arrives through onSuccess with code
     * 20.
     */
    final void deleteContact(String contactId) {
        // Ids are re-read on each call, so the request carries the values stored at send time, not
        // those read at view creation.
        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        DeleteEmergencyContactsApi deleteContactsApi = new DeleteEmergencyContactsApi(
                getActivity(), userId, contactId, authToken);
        deleteContactsApi.sendRequest(20, this);
    }

    /**
     * The result arrives through onSuccess with code 18.
     */
    private void fetchContacts() {
        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        // Only onCreateView calls this; onResume re-renders the cached slots without a new
        // request.
        ViewEmergencyContactsApi viewEmergencyContactsApi = new ViewEmergencyContactsApi(getActivity(), userId, authToken);
        viewEmergencyContactsApi.sendRequest(18, this);
    }

    /**
     * Rebuilds contacts from the stored slots; a slot counts as present only when its name key is
     * non-empty, so at most two models result. It must run after initViews, because it sets
     * visibility on views bound there. The adapter is built only for a non-empty list; when the
     * list becomes empty the RecyclerView keeps its last adapter but is hidden behind the empty
     * text.
     */
    private void refreshContactList() {
        // Clear existing contact list
        contacts.clear();

        // This local shadows the field: the lookups written with this.userId read the field, the
        // others read this value; both come from the USER_ID pref.
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");

        // First contact
        if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(this.userId + "_first_contact_name", ""))) {
            EmergencyDetailModel contact1 = new EmergencyDetailModel();
            contact1.setId(SecurePrefs.getInstance().getString(this.userId + "_first_contact_id", ""));
            contact1.setName(SecurePrefs.getInstance().getString(userId + "_first_contact_name", ""));
            contact1.setHome(SecurePrefs.getInstance().getString(userId + "_first_home_no", ""));
            contact1.setMobile(SecurePrefs.getInstance().getString(userId + "_first_mobile_no", ""));
            contact1.setWork(SecurePrefs.getInstance().getString(userId + "_first_work_no", ""));
            contact1.setRelation(SecurePrefs.getInstance().getString(userId + "_first_contact_relation_name", ""));
            contact1.setDefault_contact_number(SecurePrefs.getInstance().getString(userId + "_first_default_contact", ""));
            contacts.add(contact1);
        }

        // Second contact
        if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(userId + "_second_contact_name", ""))) {
            EmergencyDetailModel contact2 = new EmergencyDetailModel();
            contact2.setId(SecurePrefs.getInstance().getString(userId + "_second_contact_id", ""));
            contact2.setName(SecurePrefs.getInstance().getString(userId + "_second_contact_name", ""));
            contact2.setHome(SecurePrefs.getInstance().getString(userId + "_second_home_no", ""));
            contact2.setMobile(SecurePrefs.getInstance().getString(userId + "_second_mobile_no", ""));
            contact2.setWork(SecurePrefs.getInstance().getString(userId + "_second_work_no", ""));
            contact2.setRelation(SecurePrefs.getInstance().getString(userId + "_second_contact_relation_name", ""));
            contact2.setDefault_contact_number(SecurePrefs.getInstance().getString(userId + "_second_default_contact", ""));
            contacts.add(contact2);
        }

        // Manage UI visibility based on contact count
        if (contacts.size() == 2) {
            // Two contacts fill both slots, so adding is hidden; with one or none the add button
            // and footer show. Example: after deleting one of two contacts, size is 1 and both
            // reappear.
            addCardButton.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        } else if (contacts.size() < 2) {
            addCardButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }

        // Show empty state or contact list
        if (contacts.size() == 0) {
            contactsRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            contactsRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }

        // Adapter work is posted to the UI thread and skipped once the activity is gone or
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contacts != null && contacts.size() > 0) {
                        // Each refresh makes a new adapter; the fragment becomes its listener so
                        // row taps reach onContactSelected.
                        contactsAdapter = new EmergencyContactAdapter(getActivity(), contacts);
                        contactsAdapter.setListener(EmergencyContactsFragment.this);
                        contactsRecyclerView.setAdapter(contactsAdapter);

                        setupSwipeToDelete();
                    }
                }
            });
        }
    }

    /**
     * Shared failure path for both requests: the loader is dismissed and the error message is
     * toasted, unless the activity is gone or finishing.
     */
    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response) {
        super.onFailure(api, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Routes replies by the codes given to sendRequest: 18 for viewing, 20 for deleting. The casts
     * rely on each code being sent only by its matching API class; other codes are ignored.
     */
    @Override
    public void onSuccess(APIBaseClass api, int apiCode) {
        switch (apiCode) {
            case 18: {
                ViewEmergencyContactsModel model = ((ViewEmergencyContactsApi) api).getContactsResult();
                handleViewResponse(model);
            }
            break;

            case 20: {
                DeleteEmergencyContactsModel model = ((DeleteEmergencyContactsApi) api).getResponseModel();
                handleDeleteResponse(model);
            }
            break;
        }
    }

    /**
     * Blanks all fourteen keys of both slots for the current userId, so a following
     * refreshContactList finds no contacts.
     */
    public void clearAllContacts() {
        SecurePrefs.getInstance().putString(userId + "_first_contact_id", "");
        SecurePrefs.getInstance().putString(userId + "_first_contact_name", "");
        SecurePrefs.getInstance().putString(userId + "_first_home_no", "");
        SecurePrefs.getInstance().putString(userId + "_first_mobile_no", "");
        SecurePrefs.getInstance().putString(userId + "_first_work_no", "");
        SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", "");
        SecurePrefs.getInstance().putString(userId + "_first_default_contact", "");

        SecurePrefs.getInstance().putString(userId + "_second_contact_id", "");
        SecurePrefs.getInstance().putString(userId + "_second_contact_name", "");
        SecurePrefs.getInstance().putString(userId + "_second_home_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_mobile_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_work_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", "");
        SecurePrefs.getInstance().putString(userId + "_second_default_contact", "");
    }

    /**
     * Only RESULT_OK re-renders, and it renders the cached slots; no request is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshContactList();
        }
    }

    /**
     * Only the add button is handled; refreshContactList shows it only while fewer than two
     * contacts are listed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_btn: {
                // Opens the add screen through the hosting BaseActivity under the same tags the
                // edit screen uses.
                AddEmergencyContactFragment frag = new AddEmergencyContactFragment();
                ((BaseActivity) getActivity()).showFragment("emergency_services", "InScreenUIOptions", frag, true, false);
            }
            break;
        }
    }

    /**
     * Falls back to the feature_name pref, then to the app name string, only when title is empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs.getInstance().getString("feature_name",
                    getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_emergency_contacts, container, false);
        // Order matters: initViews binds the views and userId that refreshContactList and the
        // reply handlers need, so it runs before fetchContacts sends the request.
        setupToolbar();
        initViews(view);
        fetchContacts();
        return view;
    }

    /**
     * Each resume shows the loader for a fixed 1000 ms, independent of any request, then renders
     * the cached slots and restyles the toolbar.
     */
    @Override
    public void onResume() {
        super.onResume();
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(getActivity()); // Show loading indicator

                // Schedule hiding after 1 second
                final Timer timer = new Timer();
                final TimerTask hideTask = new HideLoaderTask(EmergencyContactsFragment.this);
                // After its single run the wrapper cancels the timer, so the timer's thread does
                // not outlive the task.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        hideTask.run();
                        timer.cancel();
                    }
                }, 1000);
            }
        });

        refreshContactList();
        setupToolbar();
    }

    /**
     * Reads userId first because every key refreshContactList reads is prefixed with it. The empty
     * text, footer and add button start hidden and refreshContactList then decides their
     * visibility.
     */
    public void initViews(View view) {
        userId = SecurePrefs.getInstance().getString("USER_ID", "");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Initialize views
        emptyTextView = view.findViewById(R.id.empty_tv);
        emptyTextView.setVisibility(View.GONE);

        footerLayout = view.findViewById(R.id.footer_layout);
        footerLayout.setVisibility(View.GONE);

        addCardButton = view.findViewById(R.id.add_card_btn);
        addCardButton.setOnClickListener(this);
        addCardButton.setVisibility(View.GONE);

        footerLayout.setVisibility(View.GONE);

        contactsRecyclerView = view.findViewById(R.id.contact_recyclerview);
        contactsRecyclerView.setLayoutManager(layoutManager);

        // Refresh contact list
        refreshContactList();
    }

    /**
     * Maps the tapped contact to a slot number by comparing ids with the stored ones, ignoring
     * case: 1 for the first slot, 2 for the second, 0 for neither. The number is passed as the
     * position argument to EditEmergencyContactFragment. Example: tapping the contact whose id
     * equals the stored second id sends position 2.
     */
    @Override
    public void onContactSelected(EmergencyDetailModel contact) {
        String savedFirstContactId = SecurePrefs.getInstance().getString(userId + "_first_contact_id", "");
        String savedSecondContactId = SecurePrefs.getInstance().getString(userId + "_second_contact_id", "");

        int contactPosition = 0;

        if (contact.getId().equalsIgnoreCase(savedFirstContactId)) {
            contactPosition = 1;
        } else if (contact.getId().equalsIgnoreCase(savedSecondContactId)) {
            contactPosition = 2;
        }

        Bundle args = new Bundle();
        args.putInt("position", contactPosition);

        EditEmergencyContactFragment editFragment = new EditEmergencyContactFragment();
        editFragment.setArguments(args);

        ((BaseActivity) getActivity()).navigateToFragmentWithStack(
                "emergency_services",
                "InScreenUIOptions",
                editFragment, true);
    }

    /**
     * Removes a contact from the slots and re-renders. If it is the first and a second id is
     * stored, the second's seven fields are copied into the first and the second is blanked;
     * without a second, the first is blanked. Example: slots A and B, removing A leaves B first
     * and the second empty. A match on the second slot is handed to clearSecondContactIfSelected,
     * which compares selectedContactId; on the delete path that is the same id. An id matching
     * neither slot only re-renders.
     */
    public void removeContact(String contactIdToRemove) {
        String savedFirstContactId = SecurePrefs.getInstance().getString(userId + "_first_contact_id", "");
        String savedSecondContactId = SecurePrefs.getInstance().getString(userId + "_second_contact_id", "");

        // Presence of a second contact is tested below by its id key, while refreshContactList
        // tests the name key.
        if (contactIdToRemove.equalsIgnoreCase(savedFirstContactId)) {
            // Remove first contact
            if (!TextUtils.isEmpty(savedSecondContactId)) {
                // Promote second contact to first
                SecurePrefs.getInstance().putString(userId + "_first_contact_id", SecurePrefs.getInstance().getString(userId + "_second_contact_id", ""));
                // Fields are copied one by one from the second keys into the first; the second is
                // blanked only after all seven are copied.
                SecurePrefs.getInstance().putString(userId + "_first_contact_name", SecurePrefs.getInstance().getString(userId + "_second_contact_name", ""));
                SecurePrefs.getInstance().putString(userId + "_first_home_no", SecurePrefs.getInstance().getString(userId + "_second_home_no", ""));
                SecurePrefs.getInstance().putString(userId + "_first_mobile_no", SecurePrefs.getInstance().getString(userId + "_second_mobile_no", ""));
                SecurePrefs.getInstance().putString(userId + "_first_work_no", SecurePrefs.getInstance().getString(userId + "_second_work_no", ""));
                SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", SecurePrefs.getInstance().getString(userId + "_second_contact_relation_name", ""));
                SecurePrefs.getInstance().putString(userId + "_first_default_contact", SecurePrefs.getInstance().getString(userId + "_second_default_contact", ""));

                // Clear second contact data
                SecurePrefs.getInstance().putString(userId + "_second_contact_id", "");
                SecurePrefs.getInstance().putString(userId + "_second_contact_name", "");
                SecurePrefs.getInstance().putString(userId + "_second_home_no", "");
                SecurePrefs.getInstance().putString(userId + "_second_mobile_no", "");
                SecurePrefs.getInstance().putString(userId + "_second_work_no", "");
                SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", "");
                SecurePrefs.getInstance().putString(userId + "_second_default_contact", "");

            } else {
                // Clear first contact data
                SecurePrefs.getInstance().putString(userId + "_first_contact_id", "");
                SecurePrefs.getInstance().putString(userId + "_first_contact_name", "");
                SecurePrefs.getInstance().putString(userId + "_first_home_no", "");
                SecurePrefs.getInstance().putString(userId + "_first_mobile_no", "");
                SecurePrefs.getInstance().putString(userId + "_first_work_no", "");
                SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", "");
                SecurePrefs.getInstance().putString(userId + "_first_default_contact", "");
            }
        } else if (contactIdToRemove.equalsIgnoreCase(savedSecondContactId)) {
            // Remove second contact
            clearSecondContactIfSelected(contactIdToRemove);
        }

        // Refresh the displayed contact list
        refreshContactList();
    }
}
