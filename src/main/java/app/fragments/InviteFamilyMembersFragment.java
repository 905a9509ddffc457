/*
 * Loads the member list with the stored auth token when the view is created, and again on resume
 * after a pause, as tracked by the static shouldReload flag. Replies reach onSuccess, which
 * dismisses the loading dialog and passes the model to a handler that runs on the UI thread.
 * Status 2 leads to the login screen through a confirm dialog, status 402 opens the PIN update
 * flow, and a list result rebuilds the adapter and swipe handling. A delete sent with code 34 that
 * answers 200 shows the server message and reloads the list.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DeleteInviteFamilyMemebrsAPI;
import com.rennetra.api.ViewInviteFamilyMembersApi;
import com.rennetra.model.DeleteInviteFamilyModel;
import com.rennetra.model.ViewInviteFamilyContactsModel;
import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;

import app.adapters.InviteFamilyAdapter;
import app.adapters.SwipeToDeleteCallback;

import app.dialog.CustomDialog;

import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;

/**
 * Lists the user's invited family members. Members can be edited, removed by swiping, or added
 * while fewer than five exist. List loads and deletes both report back through onSuccess,
 * which routes them by request code.
 */
public class InviteFamilyMembersFragment extends AppRaterFragment implements InviteFamilyAdapter.OnFamilyMemberSelectedListener
{
    private RecyclerView membersRecycler;
    private RelativeLayout emptyLayout;
    private BottomNavigationView bottomNavigation;
    private String featureName = "";
    private BubbleShowcase tourShowcase = null;
    private String authToken;
    /**
     * Raw list handed to each new adapter; it is cleared and refilled only by a list reply whose
     * result is not null.
     */
    private ArrayList members = new ArrayList();
    ImageView addCardButton;
    InviteFamilyAdapter adapter;
    /**
     * Created on the first non-empty list reply; later replies only reattach it, so one swipe
     * callback serves the fragment.
     */
    private ItemTouchHelper itemTouchhelper;
    /**
     * Static, so it is shared by every instance. loadFamilyMembers clears it and onPause sets it,
     * which makes onResume reload only after a pause and not straight after onCreateView's own
     * load.
     */
    private static boolean shouldReload = true;
    /**
     * Static like shouldReload; creating any view of this screen sets it false.
     */
    static boolean tourEnabled = true;

    /**
     * Reloads the member list
     */
    private void reloadMembers() { loadFamilyMembers(); }

    /**
     * Applies the toolbar style for this screen
     */
    private void setupToolbar ()
    {
        ((BaseActivity) requireActivity()).fadeInProfileImage();
        // Runs on every resume, so the profile image fade and the toolbar style are reapplied each
        // time the screen comes back.
        applyToolbarStyle(featureName,false,true,true,false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Used for status 2 replies: it starts the login screen in a new, cleared task and finishes
     * this activity so Back cannot return here.
     */
    CustomDialog.CustomDialogPositiveListener sessionExpiredListener = new CustomDialog.CustomDialogPositiveListener( ) {
        @Override
        public void onClick()
        {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
        }
    };
    //Overridden
    @Override
    public void onActivityCreated( Bundle bundle )
    {
        super.onActivityCreated(bundle);
    }

    //Overridden
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void showServiceMessage(String message)
    {
        // Skips the dialog when the activity is gone or closing, since onCreate may call this
        // before a window is usable.
        if (getActivity() == null || getActivity().isFinishing()) { return; }
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() { }
            });
    }


    final void deleteMember(String memberId)
    {
        LoadingDialog.show(getActivity());
        // Sends the auth token read by the most recent loadFamilyMembers call.
        DeleteInviteFamilyMemebrsAPI api = new DeleteInviteFamilyMemebrsAPI(getActivity(), memberId, authToken);
        // Request code 34 makes onSuccess pass the reply to handleDeleteResponse. The loading
        // dialog stays up until that reply or an error arrives.
        api.sendRequest(34,this);
    }

    //Overridden
    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate(bundle);
        if (TextUtils.isEmpty(featureName))
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        bottomNavigation = ((BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation));
        if (bottomNavigation != null)
            bottomNavigation.getMenu();

        ((BaseActivity) getActivity()).getToolbar();
        String svcMessage = SecurePrefs.getInstance().getString("invite_family_service_active_message", "");
        // The service message is shown only while a network is available and the stored message is
        // not empty, once per onCreate.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(svcMessage))
            showServiceMessage(svcMessage);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Being static, this turns the flag off for every instance whenever any view of this
        // screen is created.
        tourEnabled=false;
        // When the activity has a page index registered for "invite_family", it becomes the
        // current index and is also saved in preferences.
        if(BaseActivity.exitDialogScreens!=null&&BaseActivity.exitDialogScreens.get("invite_family")!=null){
            BaseActivity.pageIndex=  (Integer) BaseActivity.exitDialogScreens.get("invite_family");
            SecurePrefs.getInstance().putInt("page_indicator_pos",BaseActivity.pageIndex);
        }

        // Sets the title on the activity's toolbar view directly, before this fragment's layout is
        // inflated.
        TextView toolBarTitle=getActivity().findViewById(R.id.topToolBar).findViewById(R.id.toolbar_titleTv);
        toolBarTitle.setText(R.string.about_strive);
        View v = inflater.inflate(R.layout.fragment_view_new_invite_family, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        addCardButton = v.findViewById(R.id.add_card_btn);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDependentDialog();
            }
        });
        // Hidden until a list reply shows fewer than five members; the empty-state layout likewise
        // stays hidden until a reply shows none.
        addCardButton.setVisibility(View.GONE);
        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        membersRecycler = v.findViewById(R.id.invite_family_recyclerview);
        membersRecycler.setLayoutManager(layoutManager);
        // First load; the flag it clears keeps the following onResume from starting a second
        // request.
        loadFamilyMembers();
        return v;
    }

    private void loadFamilyMembers()
    {
        shouldReload = false;
        LoadingDialog.show(getActivity());
        // Re-read on each load, so a token stored since the last load is used for this and later
        // deletes.
        authToken = SecurePrefs.getInstance().getString("authToken","");
        ViewInviteFamilyMembersApi api = new ViewInviteFamilyMembersApi(getActivity(), authToken);
        // Request code 32 makes onSuccess pass the reply to handleMembersResponse.
        api.sendRequest(32,this);
    }

    private void openEditMember(int id, String fName, String lName, String email, String dob, String phoneNo, String otherPh, String gender, String relation)
    {
        final Bundle memberInfoBundle = new Bundle();
        memberInfoBundle.putInt("id", id);
        memberInfoBundle.putString("first_name", fName);
        memberInfoBundle.putString("last_name", lName);
        memberInfoBundle.putString("email", email);
        memberInfoBundle.putString("dob", dob);
        memberInfoBundle.putString("mobile", phoneNo);
        memberInfoBundle.putString("phone", otherPh);
        memberInfoBundle.putString("gender", gender);
        memberInfoBundle.putString("relation", relation);
        // Records a user action for the app rater before leaving for the edit screen.
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
        final Fragment editMemberFragment = new EditInviteFamilyFragment();
        editMemberFragment.setArguments(memberInfoBundle);
        ((BaseActivity) getActivity()).navigateToFragmentWithStack("invite_family_edit_member", "InScreenUIOptions", editMemberFragment, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog on pause and marks the list stale, so the next resume
        // fetches fresh data, for example after an edit or an add.
        LoadingDialog.dismissForActivity(getActivity());
        shouldReload = true;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        setupToolbar();
        if (shouldReload) {
            loadFamilyMembers();
        }
    }

    /** The swipe handler; its yes/no listeners reach this fragment through it. */
    abstract class FamilyMemberDialog extends SwipeToDeleteCallback {
        final InviteFamilyMembersFragment fragment = InviteFamilyMembersFragment.this;

        FamilyMemberDialog(Context context) {
            super(context);
        }
    }

    /** The tour step's runnable; InviteTourListener reaches this fragment through it. */
    abstract class TourHandler implements Runnable {
        final InviteFamilyMembersFragment owner = InviteFamilyMembersFragment.this;
    }

    /** The member list's runnable; InviteFamilyRunnable reaches this fragment through it. */
    abstract class InviteFamilyPrompt implements Runnable {
        final InviteFamilyMembersFragment fragment = InviteFamilyMembersFragment.this;
    }

    /**
     * Lets a member be removed by swiping it, after the user confirms
     */
    private void setupSwipeToDelete() {
        // Later list replies only reattach the existing helper to the recycler instead of building
        // another callback.
        if (itemTouchhelper != null) {
            itemTouchhelper.attachToRecyclerView(membersRecycler);
            return;
        }
        SwipeToDeleteCallback swipeToDeleteCallback = new FamilyMemberDialog(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A position at or beyond the member count has no matching member, so the adapter
                // is refreshed to restore the row instead of asking to delete it.
                if (viewHolder.getAdapterPosition() >= adapter.getMembers().size()){
                    adapter.refresh();
                }else {
                    try {
                        int position = viewHolder.getAdapterPosition();
                        String alertTitle = getString(R.string.app_name_in_dialog);
                        String alertMessage = getString(R.string.delete_member_yes);
                        String posBtnText = getString(R.string.yes);
                        String negBtnText = getString(R.string.no);
                        // Both listeners receive this callback, and the OK listener also gets the
                        // swiped position.
                        RemoveMemberClickListener listenerOk = new RemoveMemberClickListener(this, position);
                        CancelInviteListener listenerCancel = new CancelInviteListener(this);
                        AlertDialogs.showAlertDialog(requireActivity(), alertTitle, alertMessage, posBtnText, negBtnText, false, listenerOk, listenerCancel);
                    } catch (Exception e) {
                        AnalyticsEvents.logException(getActivity(), e);
                    }
                }
            }
        };
        itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(membersRecycler);
    }

    /**
     * Shows single step of app tour
     */
    final BubbleShowcase showTourStep(View anchorView, String title, String description, String alignStr,String skipTxt) {
        // runOnUiThread runs the builder immediately when already on the UI thread. From another
        // thread it is queued, so the returned tourShowcase may still be null or the previous
        // bubble.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new TourHandler() {
                    @Override
                    public void run() {
                        tourShowcase = new BubbleShowcaseBuilder(getActivity()) //Activity instance
                                .title(title) //Any title for the bubble view
                                .description(description)
                                .arrowPosition(ShowcaseAlignment.RIGHT) //Bubble position at view
                                .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null)) //Bubble background color
                                .textColor(Color.BLACK) //Bubble Title text color
                                .textGravity(Gravity.CENTER) //Any gravity you want for bubble view text
                                .descriptionTextSize(16) //Any dp for your text size
                                .disableCloseAction(true)
                                .disableTargetClick(false)
                                .dismissOnBackgroundClick(true)
                                .skipLabel(AppUtils2.createSkipLabel(getActivity()))
                                .listener(new InviteTourListener(this))
                                .targetView(anchorView) //View to show bubble at
                                .show(); //Return shown bubble
                    }
                });
            }
        } catch (Exception ee) {
            // Any failure while posting the tour step is only printed, and the method still
            // returns the current showcase value.
            ee.printStackTrace();
        }
        return tourShowcase;
    }

    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response)
    {
        super.onFailure(api, response);
        // With no live activity the failure is dropped without dismissing or showing anything.
        if (getActivity() == null || getActivity().isFinishing()) { return; }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleDeleteResponse( final DeleteInviteFamilyModel response)
    {
        if (getActivity() == null) { return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // A null reply does nothing. Status 2 asks the user to log in again, 402 opens the
                // PIN update flow, and 200 shows the server message and reloads. Any other status
                // is ignored.
                if (response == null)
                {
                    return;
                }else if (response.getStatus_code() == 2)
                {
                    Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                    return;
                }else if(response.getStatus_code() == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                }else if (response.getStatus_code() == 200)
                {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    // reloadMembers shows the loading dialog again and clears shouldReload for the
                    // list request.
                    reloadMembers();
                }
            }
        });
    }

    private void handleMembersResponse( final ViewInviteFamilyContactsModel response)
    {
        if (getActivity() == null) { return; }
        getActivity().runOnUiThread(new InviteFamilyPrompt() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                if (response != null) {
                    if (response.getStatus_code() == 2) {
                        Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                        return;
                    } else if (response.getStatus_code() == 402) {
                        AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                        return;
                    } else if (response.getResult() != null) {
                        // Refilled in place; a reply with a null result leaves the previous list
                        // and views as they were.
                        members.clear();
                        members.addAll((ArrayList) response.getResult());
                        // The add button shows for 0 to 4 members and hides at 5 or more.
                        if(members.size() < 5){
                            addCardButton.setVisibility(View.VISIBLE);
                        } else {
                            addCardButton.setVisibility(View.GONE);
                        }
                        membersRecycler.setVisibility(View.VISIBLE);
                        // A new adapter is built on each non-empty reply; with zero members the
                        // list is hidden and the empty layout shown instead.
                        if (members.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                adapter = new InviteFamilyAdapter(getActivity(), members);
                                adapter.setListener(InviteFamilyMembersFragment.this);
                                membersRecycler.setAdapter(adapter);
                                setupSwipeToDelete();
                            }
                        } else {
                            membersRecycler.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs even after a null reply or result, using whatever members already holds.
                // With fewer than five, a runnable is posted 600 ms later with a per-user key,
                // e.g. user id "u7" gives "u7List_invite_family", plus whether that key is already
                // set.
                if (addCardButton != null) {
                    if (null != members && members.size() < 5) {
                        final String overlayPrefName = SecurePrefs.getInstance().getString("USER_ID", "") + "List_invite_family";

                        final boolean isOverlayShown = SecurePrefs.getInstance().getBoolean(overlayPrefName, Boolean.FALSE);
                        new Handler().postDelayed(new InviteFamilyRunnable(this, overlayPrefName, isOverlayShown), 600);
                    }
                }
            }
        });
    }

    private void onAddMemberConfirmed(final DialogInterface a_dialog, final int a_code) {
        // Ignores the confirmation when the activity is closing; otherwise it marks a rater action
        // and opens the add-member screen on the back stack.
        if (getActivity() != null && !getActivity().isFinishing()) {

            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            final Fragment addMemberFragment = new AddFamilyMemberFragment();
            ((BaseActivity) getActivity()).navigateToFragmentWithStack("invite_family_add_member", "InScreenUIOptions", addMemberFragment, true);
        }
    }

    private void onAddMemberCancelled(final DialogInterface a_dialog, final int a_code) {
        // Dismisses only while the activity is alive; otherwise the dialog goes away with it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            a_dialog.dismiss();
        }
    }

    public void showAddDependentDialog() {
        // The OK button leads to onAddMemberConfirmed and the cancel button to
        // onAddMemberCancelled, through method references.
        AlertDialogs.showAlertDialog(requireActivity(), null, "Only dependents with email addresses can be added via invite your family." +
                " In case a dependent does not have an email address please add them through MeMD dashboard for telemedicine access.", getString(R.string.ok),
                getString(R.string.cancel), false, this::onAddMemberConfirmed, this::onAddMemberCancelled);
    }


    @Override
    public void onMemberSelected(int id, String fName, String lName, String email, String dob, String phoneNo, String otherPh, String gender, String relation)
    {
        // Clears any loading dialog before leaving for the edit screen.
        LoadingDialog.dismissForActivity(getActivity());
        openEditMember(id, fName, lName, email, dob, phoneNo, otherPh, gender, relation);
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestCode)
    {
        // Code 32 is the list load and 34 the delete. Each dismisses the loading dialog before
        // handing the model to its handler, and any other code is ignored.
        switch (requestCode)
        {
            case 34 :
            {
                LoadingDialog.dismissForActivity(getActivity());
                final DeleteInviteFamilyMemebrsAPI deleteAPI = (DeleteInviteFamilyMemebrsAPI) api;
                handleDeleteResponse(deleteAPI.getModel());
                break;
            }
            case 32 :
            {
                LoadingDialog.dismissForActivity(getActivity());
                final ViewInviteFamilyMembersApi viewAPI = (ViewInviteFamilyMembersApi) api;
                handleMembersResponse(viewAPI.getFamilyResult());
                break;
            }
        }
    }

}
