/*
 * Shows one plan's in-network or out-of-network summary rows in a list, with a toggle to switch
 * between the two. onCreateView picks where the plan comes from. A serialized plan detail in the
 * arguments is applied at once. Otherwise the plan id from the arguments or from secure
 * preferences is fetched through SummaryPlanInfoApi. A fetch opens a loading dialog, and onSuccess
 * posts the result to the UI thread, or onFailure shows an error, each closing the dialog; a
 * successful fetch also stores the plan's id, name and provider per plan type for the next visit.
 * planSummary, showingInNetwork and planItems together decide which rows the adapter shows.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.SummaryPlanInfoApi;
import com.rennetra.model.PlanSummaryModel;
import com.rennetra.model.UserInfoModelForSinglePlan;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.PlanSummaryAdapter;
import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import app.util.StringHolder;

public class SummaryPlanInfoFragment extends AppRaterFragment implements View.OnClickListener {
    /**
     * Backing list of the adapter made in bindViews; refreshPlanList clears and refills it in
     * place, so the adapter sees the change without being replaced.
     */
    private ArrayList planItems = new ArrayList();
    /**
     * Positive action of the no-summary dialog; it does nothing, so the dialog just closes and the
     * screen stays as it is.
     */
    CustomDialog.CustomDialogPositiveListener noSummaryCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {

        }
    };
    private ListView planListView;

    private ToggleButton networkToggle;

    private PlanSummaryAdapter planAdapter;

    /**
     * True shows the in-network list; it starts true, and setInNetwork is the only method that
     * changes it.
     */
    private boolean showingInNetwork = true;

    /**
     * Set only when a summary has a plan category; until then refreshPlanList does nothing.
     */
    private PlanSummaryModel planSummary;

    /**
     * planId, planName and providerName describe the plan on screen and are what
     * saveSelectedPlanPrefs stores; the arg fields hold what the arguments asked for, and
     * onCreateView compares the two.
     */
    private String planId;

    private String planName;

    private String providerName;

    private String argPlanId = null;

    private String argPlanName = null;

    private String argProviderName = null;

    private String imageUrl = null;

    private TextView networkTypeText;

    private TextView carrierDetailsText;

    private TextView planDetailsText;

    private ImageView brokerLogo;

    private ImageView breadCrumb;

    private String planType = "";

    /**
     * Stays empty unless the arguments carry a document URL; the document icon's click handler
     * checks it for empty.
     */
    private String documentUrl = "";

    /**
     * Medical image by default; onCreateView changes it only for types other than medical and
     * dental, and onResume applies it.
     */
    private int toolbarBackgroundRes = R.drawable.back_img_medical_plan;

    /**
     * Static, so one value is shared by every instance; onCreateView overwrites it whenever the
     * fragment has arguments.
     */
    private static UserInfoModelForSinglePlan singlePlanDetail;

    public SummaryPlanInfoFragment() {
        // this listener is built but never kept or used
        new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SummaryPlanInfoFragment.this.getActivity(), BaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SummaryPlanInfoFragment.this.startActivity(intent);
            }
        };
    }

    /**
     * Fetches argPlanId, so callers set argPlanId first.
     */
    private void refetchSummary() {
        this.requestSummary(this.argPlanId);
    }

    /**
     * Applies a summary that came with the arguments. There is no loading dialog to dismiss here.
     * A missing out-of-network list becomes an empty one and the toggle is hidden.
     */
    private void applySummary(final PlanSummaryModel summary) {
        summary.getPlan_name();
        this.planAdapter.setSummary(summary.getSummary_text());
        // Replacing a missing out-of-network list with an empty one keeps the isEmpty checks below
        // and refreshPlanList's addAll away from null.
        if (summary.getOut_network() == null) {
            summary.setOut_network(new ArrayList());
            this.networkToggle.setVisibility(View.INVISIBLE);
        } else {
            this.networkToggle.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(summary.getPlan_category())) {
            this.planSummary = summary;
            // With one side empty, the other side is forced and the toggle disabled. Example: 3
            // in-network rows and no out-of-network list gives an empty out list, so the view
            // stays on in-network with the toggle hidden and disabled; with both sides non-empty
            // the current side is kept.
            if (summary.getIn_network() == null || summary.getIn_network().isEmpty()) {
                this.setInNetwork(false);
                this.networkToggle.setEnabled(false);
            } else if (summary.getOut_network() == null || summary.getOut_network().isEmpty()) {
                this.setInNetwork(true);
                this.networkToggle.setEnabled(false);
            }

            this.refreshPlanList();
        } else {
            this.showNoSummaryMessage();
        }

    }

    /**
     * Runs on the UI thread from onSuccess. It closes the loading dialog opened by
     * requestSummary, then applies the summary the same way applySummary does.
     */
    private void showSummaryResult(final PlanSummaryModel summary) {
        LoadingDialog.dismissForActivity(this.getActivity());
        summary.getPlan_name();
        this.planAdapter.setSummary(summary.getSummary_text());
        if (summary.getOut_network() == null) {
            summary.setOut_network(new ArrayList());
            this.networkToggle.setVisibility(View.INVISIBLE);
        } else {
            this.networkToggle.setVisibility(View.VISIBLE);
        }

        // planSummary is replaced only when the category is non-empty, so a summary without one
        // leaves any earlier list on screen and opens the no-summary dialog.
        if (!TextUtils.isEmpty(summary.getPlan_category())) {
            this.planSummary = summary;
            if (summary.getIn_network() == null || summary.getIn_network().isEmpty()) {
                this.setInNetwork(false);
                this.networkToggle.setEnabled(false);
            } else if (summary.getOut_network() == null || summary.getOut_network().isEmpty()) {
                this.setInNetwork(true);
                this.networkToggle.setEnabled(false);
            }

            this.refreshPlanList();
        } else {
            this.showNoSummaryMessage();
        }

    }

    /**
     * Looks up the views and wires the toggle, the change-plans button and the adapter; it must
     * run before anything touches networkToggle, networkTypeText or planAdapter. The toggle's
     * first label is the out text because the screen opens on the in-network list.
     */
    private void bindViews(View view) {
        this.networkTypeText = view.findViewById(R.id.summaryplaninfo_type_tv);
        this.planListView = view.findViewById(R.id.summaryplaninfo_lv);
        this.networkToggle = view.findViewById(R.id.summaryplaninfo_inout_network_iv);
        this.networkToggle.setText(this.getString(R.string.out_text));
        this.carrierDetailsText = view.findViewById(R.id.carrierDetails);
        this.planDetailsText = view.findViewById(R.id.planDetails);
        this.brokerLogo = view.findViewById(R.id.broker_logo_top);
        // The logo appears only once onCreateView finds an image URL.
        this.brokerLogo.setVisibility(View.GONE);
        this.networkToggle.setOnClickListener(this);
        view.findViewById(R.id.planinfo_change_plans).setOnClickListener(this);
        this.planAdapter = new PlanSummaryAdapter(this.getActivity(), R.layout.row_plan_summary, this.planItems);
        this.planListView.setAdapter(this.planAdapter);
    }

    /**
     * Reads the JSON that saveSelectedPlanPrefs wrote under the key for the current planType,
     * shaped as {planType: {plan_info_plan_id, plan_info_plan_name, plan_info_provider_name}}.
     * With no entry the fields keep their values; on a JSON error the fields read before the
     * failing one keep their new values and the rest stay unchanged.
     */
    private void loadSavedPlanPrefs() {
        String pref = SecurePrefs.getInstance().getString("selected_plan_summary_prefs" + this.planType, null);
        if (pref == null) {
            return;
        }

        try {
            JSONObject savedPlan = new JSONObject(pref).getJSONObject(this.planType);
            this.planId = savedPlan.getString("plan_info_plan_id");
            this.planName = savedPlan.getString("plan_info_plan_name");
            this.providerName = savedPlan.getString("plan_info_provider_name");
        } catch (JSONException e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

    }

    /**
     * The URL goes through AppUtils2.upgradeToHttps before Glide loads it into the given view.
     */
    private void loadLogo(String frontLogoImageUri, final ImageView thirdPartyInsurerLogoView) {
        Glide.with(this.getContext()).load(AppUtils2.upgradeToHttps(frontLogoImageUri)).into(thirdPartyInsurerLogoView);
    }

    /**
     * Tells BaseActivity the selected type for the three known plan types only, then stores the
     * current planId, planName and providerName under the prefix plus planType and sets
     * is_plan_info_saved. Example: for Vision Plan Info the key is
     * selected_plan_summary_prefsVision Plan Info.
     */
    private void saveSelectedPlanPrefs() {
        String planType = this.planType;
        switch (planType) {
            case "Dental Plan Info":
                ((BaseActivity) this.getActivity()).setSelectedPlanType("Dental Plan Info");
                break;
            case "Vision Plan Info":
                ((BaseActivity) this.getActivity()).setSelectedPlanType("Vision Plan Info");
                break;
            case "Medical Plan Info":
                ((BaseActivity) this.getActivity()).setSelectedPlanType("Medical Plan Info");
                break;
            default:
                break;
        }

        JSONObject pref = new JSONObject();
        JSONObject selectedPrefs = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null field is absent from the
            // stored JSON and loadSavedPlanPrefs stops at it with a JSONException.
            pref.put("plan_info_provider_name", this.providerName);
            pref.put("plan_info_plan_name", this.planName);
            pref.put("plan_info_plan_id", this.planId);
            selectedPrefs.put(planType, pref);
        } catch (JSONException e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

        SecurePrefs.getInstance().putBoolean("is_plan_info_saved", true);
        StringBuilder prefKey = (new StringBuilder()).append("selected_plan_summary_prefs");
        prefKey.append(planType);
        SecurePrefs.getInstance().putString(prefKey.toString(), selectedPrefs.toString());
    }

    /**
     * Copies the side picked by showingInNetwork into planItems and labels the toggle with the
     * other side; for example, showing in-network sets the out text. A failure, such as addAll on
     * a null list, is logged and leaves planItems cleared without notifying the adapter.
     */
    private void refreshPlanList() {
        if (this.planSummary != null) {
            try {
                this.planItems.clear();
                if (this.showingInNetwork) {
                    this.planItems.addAll(this.planSummary.getIn_network());
                    this.networkToggle.setText(this.getString(R.string.out_text));
                } else {
                    this.planItems.addAll(this.planSummary.getOut_network());
                    this.networkToggle.setText(this.getString(R.string.in_text));
                }
                this.planAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
            }
        }

    }

    private void showNoSummaryMessage() {
        Dialogs.showConfirm(this.getActivity(), this.getString(R.string.no_summary), this.noSummaryCallback);
    }

    /**
     * Opens the loading dialog, which showSummaryResult or onFailure closes. The result comes
     * back to this fragment's onSuccess.
     */
    private void requestSummary(final String planId) {
        LoadingDialog.show(this.getActivity());
        // 6 is the request code of the plan summary call
        new SummaryPlanInfoApi(this.getActivity(), planId).send(6, this);
    }

    /**
     * The loading dialog is closed and the error toast posted only while the activity exists and
     * is not finishing; otherwise only the base class handles the failure.
     */
    @Override
    public void onFailure(final APIBaseClass apiBaseClass, final ConnectionResponse response) {
        super.onFailure(apiBaseClass, response);
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(this.getActivity());
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SummaryPlanInfoFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            });
        }

    }

    /**
     * Sets only the flag and the header label; callers run refreshPlanList afterwards to change
     * the rows. Both branches use white text.
     */
    public void setInNetwork(boolean inNetwork) {
        this.showingInNetwork = inNetwork;
        if (inNetwork) {
            this.networkTypeText.setText(R.string.in_network);
            this.networkTypeText.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            this.networkTypeText.setText(R.string.out_network);
            this.networkTypeText.setTextColor(this.getResources().getColor(R.color.white));
        }

    }

    /**
     * Only operation code 6, the one requestSummary sends, is handled. A summary with status code
     * 402 skips the display and calls AppUtils2.resetRaterAndOpenUpdatePin instead; a null summary
     * or a missing activity leaves everything unchanged.
     */
    @Override
    public void onSuccess(final APIBaseClass apiBaseClass, final int operationCode) {

        if (operationCode == 6) {
            boolean isSuccess = true;
            SummaryPlanInfoApi api = (SummaryPlanInfoApi) apiBaseClass;
            if (api.getPlanSummary() != null && api.getPlanSummary().getStatus_code() == 402) {
                isSuccess = false;
            }

            if (!isSuccess) {
                AppUtils2.resetRaterAndOpenUpdatePin(this.getActivity());
            } else {
                final PlanSummaryModel summary = api.getPlanSummary();
                if (summary != null && this.getActivity() != null) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SummaryPlanInfoFragment.this.showSummaryResult(summary);
                        }
                    });
                    // This runs right after posting, so it stores the planId, planName and
                    // providerName that onCreateView set, not values from the response, and it may
                    // run before the posted display does.
                    this.saveSelectedPlanPrefs();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Wired only when onCreateView found a document URL; it opens a chooser to view that
            // URL and checks the URL and the activity again at click time.
            case R.id.brad_crump:
                if (!TextUtils.isEmpty(this.documentUrl) && this.getActivity() != null && !this.getActivity().isFinishing()) {
                    Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(this.documentUrl)), this.getActivity().getString(R.string.chooser_title));
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(chooser);
                }
                break;
            // Hands the current planType to PlanConfigurationFragment and pushes it on the back
            // stack with its tag and this screen's tag.
            case R.id.planinfo_change_plans:
                BaseActivity context = (BaseActivity) this.getActivity();
                Bundle bundle = new Bundle();
                bundle.putString("selected_plan_type", this.planType);
                Fragment fragment = new PlanConfigurationFragment();
                fragment.setArguments(bundle);
                context.navigateToFragmentWithStack("PlanConfigure", "SummaryPlanInfo", fragment, true);
                break;
            // The logged label is the side being left, read before the flip: showing in-network
            // logs In, then switches to out-of-network. refreshPlanList runs after the
            // ToggleButton's own checked-state change, so its label is the one left showing.
            case R.id.summaryplaninfo_inout_network_iv:
                String networkLabel;
                if (this.showingInNetwork) {
                    networkLabel = "In";
                } else {
                    networkLabel = "Out";
                }
                AnalyticsEvents.logUserAction(getActivity(), "ToggleButton", networkLabel, "SummaryPlanInfo");
                this.setInNetwork(!this.showingInNetwork);
                this.refreshPlanList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_plan_info, container, false);
        // The breadcrumb stays hidden unless the fragment has arguments.
        this.breadCrumb = view.findViewById(R.id.brad_crump);
        this.breadCrumb.setVisibility(View.GONE);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.planType = bundle.getString("selected_plan_type");
            // Medical and dental keep the default toolbarBackgroundRes; every other type uses the
            // vision image and records it for onResume.
            if (this.planType.equals("Medical Plan Info")) {
                ((BaseActivity) this.getActivity()).setToolbarBackground(ContextCompat.getDrawable(this.getActivity(), R.drawable.back_img_medical_plan));
            } else if (this.planType.equals("Dental Plan Info")) {
                ((BaseActivity) this.getActivity()).setToolbarBackground(ContextCompat.getDrawable(this.getActivity(), R.drawable.back_img_medical_plan));
            } else {
                ((BaseActivity) this.getActivity()).setToolbarBackground(ContextCompat.getDrawable(this.getActivity(), R.drawable.back_img_vision_plan_info));
                this.toolbarBackgroundRes = R.drawable.back_img_vision_plan_info;
            }

            StringHolder.value = this.planType;
            // Views are bound before any branch below, since each branch touches the toggle, the
            // header text or the adapter.
            bindViews(view);
            this.argPlanId = bundle.getString("plan_info_plan_id");
            this.argPlanName = bundle.getString("plan_info_plan_name");
            this.argProviderName = bundle.getString("plan_info_provider_name");
            this.imageUrl = bundle.getString("plan_info_image_url");
            bundle.getString("plan_info_document_name");
            this.documentUrl = bundle.getString("plan_info_document_url");
            // The breadcrumb becomes visible either way; only a document URL gives it the
            // documents icon and a click handler.
            if (!TextUtils.isEmpty(this.documentUrl)) {
                this.breadCrumb.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_documents, null));
                this.breadCrumb.setOnClickListener(this);
                this.breadCrumb.setVisibility(View.VISIBLE);
            } else {
                this.breadCrumb.setImageDrawable(this.getResources().getDrawable(R.drawable.bread_crumb, null));
                this.breadCrumb.setOnClickListener(null);
                this.breadCrumb.setVisibility(View.VISIBLE);
            }

            singlePlanDetail = (UserInfoModelForSinglePlan) bundle.getSerializable("single_plan_detail");
            // The prefs key uses the planType from the arguments, read before a plan detail can
            // replace planType below.
            String savedPrefs = SecurePrefs.getInstance().getString("selected_plan_summary_prefs" + this.planType, null);
            // A plan detail in the arguments is shown at once with no request, so
            // saveSelectedPlanPrefs is not called for it.
            if (singlePlanDetail != null) {
                this.planType = singlePlanDetail.getSummary_plan_info().getPlan_category();
                this.planId = singlePlanDetail.getSummary_plan_info().getPlan_id();
                this.planName = singlePlanDetail.getSummary_plan_info().getPlan_name();
                this.providerName = singlePlanDetail.getDetailed_plan_info().getPlan_provider();
                this.applySummary(singlePlanDetail.getSummary_plan_info());
            } else if (savedPrefs != null) {
                this.loadSavedPlanPrefs();
                // Plan ids are compared case-insensitively, so a saved A12 and an argument a12
                // count as the same plan. A null argPlanId takes the else branch and refetches the
                // saved plan.
                if (this.argPlanId != null && !this.argPlanId.equalsIgnoreCase(this.planId)) {
                    // The argument values become current after the request is sent; onSuccess
                    // saves whatever these fields hold when it runs.
                    this.requestSummary(this.argPlanId);
                    this.planName = this.argPlanName;
                    this.planId = this.argPlanId;
                    this.providerName = this.argProviderName;
                    StringBuilder title = (new StringBuilder()).append("<b>");
                    title.append(this.providerName);
                    title.append("</b> | ");
                    title.append(this.planName);
                } else {
                    // Same plan: the saved values are copied into the arg fields so that
                    // refetchSummary requests the saved id.
                    this.argPlanId = this.planId;
                    this.argPlanName = this.planName;
                    this.argProviderName = this.providerName;
                    StringBuilder title = (new StringBuilder()).append("<b>");
                    title.append(this.providerName);
                    title.append("</b> | ");
                    title.append(this.planName);
                    this.refetchSummary();
                }
            } else {
                // Nothing saved for this type, so the argument values are used and fetched.
                this.planName = this.argPlanName;
                this.providerName = this.argProviderName;
                this.planId = this.argPlanId;
                this.requestSummary(this.planId);
                StringBuilder title = (new StringBuilder()).append("<b>");
                title.append(this.providerName);
                title.append("</b> | ");
                title.append(this.planName);
            }
        } else {
            // Without arguments planType stays empty, so the saved entry is read from the bare
            // prefix key; if nothing is saved, planId stays null and refetchSummary requests null.
            bindViews(view);
            this.loadSavedPlanPrefs();
            this.argPlanId = this.planId;
            StringBuilder title = (new StringBuilder()).append("<b>");
            title.append(this.providerName);
            title.append("</b> | ");
            title.append(this.planName);
            this.refetchSummary();
        }

        // imageUrl comes only from the arguments; with it the logo replaces the provider name,
        // otherwise the provider name is shown and the logo hidden.
        if (!TextUtils.isEmpty(this.imageUrl)) {
            this.carrierDetailsText.setVisibility(View.GONE);
            this.brokerLogo.setVisibility(View.VISIBLE);
            this.planDetailsText.setText(this.planName);
            this.loadLogo(this.imageUrl, this.brokerLogo);
        } else {
            this.carrierDetailsText.setText(this.providerName);
            this.planDetailsText.setText(this.planName);
            this.brokerLogo.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reapplies the background that onCreateView chose for the plan type.
        this.applyToolbarStyleAlt(false, true, false, false, true, ContextCompat.getDrawable(this.getActivity(), this.toolbarBackgroundRes));
    }
}
