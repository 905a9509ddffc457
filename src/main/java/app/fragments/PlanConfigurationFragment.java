/*
 * Lets the user pick a carrier and then one of that carrier's plans, for the plan type passed in
 * the selected_plan_type argument, and then opens SummaryPlanInfoFragment with that choice.
 * onCreateView sets the title, binds the provider list to a PlanTable cursor and sends the user
 * info request. It also restores any saved selection from a JSON summary in secure prefs. Picking
 * a provider loads a fresh plan cursor from PlansTable and clears the plan id, and the user info
 * response saves the profile and re-queries the providers. The selected fields carry the choice to
 * the summary button, and onDestroyView closes both cursors.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.UserInfoApi;
import com.rennetra.model.UserInfoModel;
import com.tarento.android.bean.ConnectionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.CustomDialog;
import app.storage.PlanTable;
import app.storage.PlansTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class PlanConfigurationFragment extends AppRaterFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Animation.AnimationListener {
    /**
     * Used as the provider query category, as the suffix of the saved-summary and
     * provider-position pref keys, and as the object name inside the saved JSON.
     */
    private String planType;
    private EditText providerEdit, planEdit;
    private ImageView providerIcon, planIcon;
    private ListView providerList, planList;
    /**
     * The saved values come from the stored summary. The selected values are the live choice
     * passed to the summary screen, and they are seeded from the saved values when a complete
     * saved selection exists.
     */
    private String selectedProviderName, savedProviderName;
    private String savedPlanName, selectedPlanName;
    private String savedPlanId, selectedPlanId;
    private RelativeLayout buttonLayout;
    /**
     * Row index into providerCursor, stored per plan type so that a saved selection can select the
     * same row again.
     */
    private int providerPosition;
    /**
     * Replaced through changeCursor when user info arrives; CursorAdapter.changeCursor closes the
     * previous cursor. It is closed and nulled in onDestroyView.
     */
    private Cursor providerCursor;
    /**
     * Replaced on each provider pick, and the old cursor is closed once the new adapter is in
     * place.
     */
    private Cursor planCursor;

    public PlanConfigurationFragment() {
        // This listener is created but never handed to a dialog.
        new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
                Intent i = new Intent(getActivity(), BaseActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        };
    }

    /**
     * A null model is ignored. The save is posted to the UI thread, and nothing is done once the
     * fragment has no activity.
     */
    private void updateUserInfo(final UserInfoModel model){

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (model != null){

                    PlanTable.getInstance().saveProfile(model);
                    // The provider query runs again after the profile is saved, so the list
                    // reflects the new rows.
                    providerCursor = PlanTable.getInstance().searchPlansByCategory(planType);
                    ((SimpleCursorAdapter) providerList.getAdapter()).changeCursor(providerCursor);

                }
            }
        });
    }

    /**
     * Everything beyond inflation happens only when the arguments contain selected_plan_type.
     * Without that key, no views are bound and no request is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_plan_configuration, container, false);

        if (getArguments() != null) {

            if (getArguments().containsKey("selected_plan_type")) {

                planType = getArguments().getString("selected_plan_type");

                if (!TextUtils.isEmpty(planType)) {

                    // Both dental variants share one title. A non-empty type that is not listed
                    // leaves the toolbar title unchanged, and an empty or null type gets the plain
                    // plan info title.
                    switch (planType) {

                        case "PPO Dental": ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.dental) + " " + getString(R.string.plan_info));
                            break;
                        case "HMO Dental": ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.dental) + " " + getString(R.string.plan_info));
                            break;
                        case "Medical": ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.medical) + " " + getString(R.string.plan_info));
                            break;
                        case "Vision": ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.vision) + " " + getString(R.string.plan_info));
                            break;

                    }
                    
                }else {

                    ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.plan_info));
                }

                // initViews must run before the restore below, because selectProvider reads
                // providerCursor and the bound views.
                initViews(v);
                // The request id 12 is the one onSuccess checks.
                new UserInfoApi(getActivity(), SecurePrefs.getInstance().getString("USER_ID", ""), planType).postRequest(12, this);

                // The saved summary is stored per plan type. It is restored only when both the
                // provider name and the plan name were parsed.
                String plansSummary = SecurePrefs.getInstance().getString("selected_plan_summary_prefs" + planType, null);
                if (plansSummary != null) {

                    loadSavedPlan();
                    if (savedProviderName != null && savedPlanName != null) {

                        // Example: with a stored position of 2, row 2 of the provider cursor is
                        // selected and that provider's plans are loaded. selectProvider clears
                        // selectedPlanId, and the lines below then write the saved id and names
                        // back over it. If no position is stored, row 0 is used.
                        providerPosition = SecurePrefs.getInstance().getInt("provider_adapter_position" + planType, 0);
                        selectProvider(providerPosition);
                        planEdit.setText(savedPlanName);
                        planEdit.setBackgroundResource(R.color.eT_selected_color);
                        planEdit.setTypeface(null, Typeface.BOLD);
                        planIcon.setImageResource(R.drawable.edit);
                        providerEdit.setText(savedProviderName);
                        providerEdit.setBackgroundResource(R.color.eT_selected_color);
                        providerEdit.setTypeface(null, Typeface.BOLD);
                        providerIcon.setImageResource(R.drawable.edit);
                        selectedPlanId = savedPlanId;
                        selectedProviderName = savedProviderName;
                        selectedPlanName = savedPlanName;
                    }
                }
            }
        }

        return v;
    }

    /**
     * Routes taps on both fields and both icons to onClick and taps on both lists to onItemClick,
     * and starts with the button row hidden. Only the provider list gets an adapter here; the plan
     * list gets one when a provider is picked.
     */
    private void initViews(View v) {

        providerEdit = v.findViewById(R.id.planinfo_select_provider_et_provider);
        providerIcon = v.findViewById(R.id.planinfo_select_provider_iv);
        providerIcon.setOnClickListener(this);
        providerEdit.setOnClickListener(this);
        planEdit = v.findViewById(R.id.planinfo_select_plan_et_plan);
        planIcon = v.findViewById(R.id.planinfo_select_plan_iv);
        planIcon.setOnClickListener(this);
        planEdit.setOnClickListener(this);
        buttonLayout = v.findViewById(R.id.plan_info_view_button);
        buttonLayout.setVisibility(View.GONE);
        v.findViewById(R.id.planinfo_findsummary).setOnClickListener(this);
        providerList = v.findViewById(R.id.planinfo_select_providerlist);

        providerCursor = PlanTable.getInstance().searchPlansByCategory(planType);

        // The provider list shows the plan_provider_name column. As SimpleCursorAdapter requires,
        // the cursor must also contain an _id column.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.row_provider_spinner,
                providerCursor,
                new String[]{"plan_provider_name"},
                new int[]{R.id.spinner_provider}
        );
        providerList.setAdapter(adapter);
        providerList.setOnItemClickListener(this);
        planList = v.findViewById(R.id.planinfo_select_planlist);
        planList.setOnItemClickListener(this);
    }

    /**
     * Expects an object named after planType that holds the string fields plan_info_plan_id,
     * plan_info_plan_name and plan_info_provider_name. Malformed JSON or a missing key is logged,
     * and the fields after the failing key keep their previous values. Because these fields start
     * null, the caller's null check then skips the restore.
     */
    private void loadSavedPlan() {

        String savedPlansJSONString = SecurePrefs.getInstance().getString("selected_plan_summary_prefs" + planType, null);
        try {
            JSONObject summary = new JSONObject(savedPlansJSONString);
            summary = summary.getJSONObject(planType);
            savedPlanId = summary.getString("plan_info_plan_id");
            savedPlanName = summary.getString("plan_info_plan_name");
            savedProviderName = summary.getString("plan_info_provider_name");
        } catch (JSONException e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /**
     * Returns the plan field to its prompt text and clears selectedPlanId, but leaves
     * selectedPlanName unchanged. The colours follow the plan_info_for_colonial boolean resource.
     */
    private void resetPlanSelection() {

        buttonLayout.setVisibility(View.VISIBLE);
        planList.setVisibility(View.GONE);
        planEdit.setText(AppUtils2.getAppString(R.string.text_plan_selection));
        selectedPlanId = null;
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {

            planEdit.setBackgroundResource(R.color.eT_unselected_color);
        } else {

            planEdit.setBackgroundResource(R.color.setting_view_color);
            planEdit.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
        planEdit.setTypeface(null, Typeface.NORMAL);
        planIcon.setImageResource(R.drawable.down);
    }

    /**
     * Works like resetPlanSelection for the provider field. With selectedProviderName cleared, the
     * plan field shows the choose-carrier message instead of opening.
     */
    private void resetProviderSelection() {

        buttonLayout.setVisibility(View.VISIBLE);
        providerList.setVisibility(View.GONE);
        providerEdit.setText(AppUtils2.getAppString(R.string.text_carrier_selection));
        selectedProviderName = null;
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {

            providerEdit.setBackgroundResource(R.color.eT_unselected_color);
        } else {

            providerEdit.setBackgroundResource(R.color.setting_view_color);
            providerEdit.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
        providerEdit.setTypeface(null, Typeface.NORMAL);
        providerIcon.setImageResource(R.drawable.down);
    }

    /**
     * position is the clicked row of the plan list, whose adapter is backed by planCursor. Moving
     * the cursor to that row therefore reads the matching plan_name and plan_id.
     */
    private void selectPlan(int position) {

        buttonLayout.setVisibility(View.VISIBLE);

        planCursor.moveToPosition(position);
        String planName = planCursor.getString(planCursor.getColumnIndex("plan_name"));
        planEdit.setText(planName);
        selectedPlanId = planCursor.getString(planCursor.getColumnIndex("plan_id"));
        selectedPlanName = planName;
        planList.setVisibility(View.GONE);
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {

            planEdit.setBackgroundResource(R.color.eT_selected_color);
        } else {

            planEdit.setBackgroundResource(R.color.plan_row_color);
            planEdit.setTextColor(getResources().getColor(R.color.white));
        }
        planEdit.setTypeface(null, Typeface.BOLD);
        planIcon.setImageResource(R.drawable.edit);
    }

    /**
     * Reads the provider name at position and stores the position per plan type. It clears the
     * plan id, so the summary button asks for a plan, and re-enables the plan field. It then
     * builds a new plan adapter from PlansTable for that row's plan_provider_id. If reading the
     * name fails, the failure is logged and the previous selectedProviderName is shown.
     */
    private void selectProvider(int position) {

        if (!providerCursor.moveToFirst()) {

            providerCursor.moveToFirst();
        }

        SecurePrefs.getInstance().putInt("provider_adapter_position" + planType, position);
        providerCursor.moveToPosition(position);
        try {

            selectedProviderName = providerCursor.getString(providerCursor.getColumnIndex("plan_provider_name"));
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

        providerEdit.setText(selectedProviderName);
        providerList.setVisibility(View.GONE);
        selectedPlanId = null;
        planEdit.setClickable(true);
        planIcon.setClickable(true);
        planIcon.setImageResource(R.drawable.down);
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {

            providerEdit.setBackgroundResource(R.color.emergency_services_text_color);
            planEdit.setBackgroundResource(R.color.eT_unselected_color);
        } else {

            providerEdit.setBackgroundResource(R.color.plan_row_color);
            providerEdit.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        planEdit.setTypeface(null, Typeface.NORMAL);
        providerEdit.setTypeface(null, Typeface.BOLD);
        providerIcon.setImageResource(R.drawable.edit);
        providerCursor.moveToPosition(position);
        Cursor oldPlanCursor = planCursor;
        try {

            planCursor = PlansTable.getInstance().getPlansByProvider(providerCursor.getString(providerCursor.getColumnIndex("plan_provider_id")));
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.row_plan_spinner,
                planCursor,
                new String[]{"plan_name"},
                new int[]{R.id.spinner_plan}
        );
        planList.setAdapter(adapter);
        // The old cursor is closed only when the query produced a different cursor. If the query
        // threw, planCursor still holds the old cursor, which stays open and is reused.
        if (oldPlanCursor != null && oldPlanCursor != planCursor) {
            oldPlanCursor.close();
        }
    }

    /**
     * Both lists share this listener; the id of the adapter view decides whether a provider row or
     * a plan row was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (adapterView.getId() == R.id.planinfo_select_providerlist) {

            selectProvider(position);
        } else if (adapterView.getId() == R.id.planinfo_select_planlist) {

            selectPlan(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Tapping the provider field or its icon toggles the provider list. Closing the list
            // resets both the provider and the plan choice. Opening it hides the plan list and
            // keeps the shown name as the selection, unless the shown text is still the prompt.
            case R.id.planinfo_select_provider_et_provider:
            case R.id.planinfo_select_provider_iv:
                if (providerList.getVisibility() == View.VISIBLE) {
                    resetProviderSelection();
                    resetPlanSelection();
                } else {
                    providerList.setVisibility(View.VISIBLE);
                    planList.setVisibility(View.GONE);
                    providerIcon.setImageResource(R.drawable.up);
                    String shownProvider = providerEdit.getText().toString();
                    if (!shownProvider.equals(AppUtils2.getAppString(R.string.text_carrier_selection))) {
                        selectedProviderName = shownProvider;
                    }
                }
                break;
            case R.id.planinfo_select_plan_et_plan:
            case R.id.planinfo_select_plan_iv:
                // Without a provider, the plan field and icon become unclickable and a message
                // asks for a carrier; selectProvider makes them clickable again.
                if (TextUtils.isEmpty(selectedProviderName)) {
                    planEdit.setClickable(false);
                    planIcon.setClickable(false);
                    Dialogs.showMessage(getActivity(), getString(R.string.choose_your_carrier));
                } else {
                    if (planList.getVisibility() == View.VISIBLE) {
                        resetPlanSelection();
                    } else {
                        planList.setVisibility(View.VISIBLE);
                        providerList.setVisibility(View.GONE);
                        planIcon.setImageResource(R.drawable.up);
                    }
                    // Taken from the field text after the toggle, so after a reset it holds the
                    // prompt text.
                    selectedPlanName = planEdit.getText().toString();
                }
                break;

            case R.id.planinfo_findsummary:

                // Taps while offline do nothing.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    // A provider name and a plan id are both required. With neither, or with a
                    // plan id alone, the user is asked for a carrier. With a provider alone, the
                    // user is asked for a plan. Only when both are present does the summary open,
                    // with the type, id, provider and plan name as arguments.
                    if (TextUtils.isEmpty(selectedProviderName) && TextUtils.isEmpty(selectedPlanId)) {

                        Dialogs.showMessage(getActivity(), getString(R.string.select_carrier));
                    } else {

                        if (TextUtils.isEmpty(selectedProviderName) && !TextUtils.isEmpty(selectedPlanId)) {

                            Dialogs.showMessage(getActivity(), getString(R.string.choose_your_carrier));
                        } else {

                            if (!TextUtils.isEmpty(selectedProviderName) && TextUtils.isEmpty(selectedPlanId)) {

                                Dialogs.showMessage(getActivity(), getString(R.string.choose_your_plan));
                            } else {

                                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", getString(R.string.view_summary_plan), "PlanConfigure");
                                Bundle b = new Bundle();
                                b.putString("selected_plan_type", planType);
                                b.putString("plan_info_plan_id", selectedPlanId);
                                b.putString("plan_info_provider_name", selectedProviderName);
                                b.putString("plan_info_plan_name", selectedPlanName);
                                Fragment next = new SummaryPlanInfoFragment();
                                next.setArguments(b);
                                ((BaseActivity) getActivity()).navigateToFragmentWithStack("SummaryPlanInfo", "InScreenUIOptions", next, true);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles the toolbar each time the fragment becomes visible.
        applyToolbarStyleAlt(true, true, true, false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Both cursors are closed and nulled here, and initViews queries a fresh provider cursor when
     * the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (planCursor != null) {
            planCursor.close();
            planCursor = null;
        }
        if (providerCursor != null) {
            providerCursor.close();
            providerCursor = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * For request 12, a 402 status code sends the user to the PIN update flow. Any other result,
     * including a null user info, goes to updateUserInfo, which ignores a null model.
     */
    @Override
    public void onSuccess(APIBaseClass apibc, int apiId) {

        // 12 identifies the user info request.
        if (apiId == 12){

            UserInfoApi userInfoApi = (UserInfoApi)apibc;
            if (userInfoApi.getUserInfo() != null && userInfoApi.getUserInfo().getStatus_code() == 402){

                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            }else {

                updateUserInfo(userInfoApi.getUserInfo());
            }
        }
    }

    /**
     * After the base class handles the failure, the loader is dismissed and the error is toasted.
     * Both happen only while the activity exists and is not finishing.
     */
    @Override
    public void onFailure(final APIBaseClass apibc, final ConnectionResponse response) {
        super.onFailure(apibc, response);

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
}
