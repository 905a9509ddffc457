/*
 * Loads the signed-in user's health plan data and shows it as a swipeable pager of plan categories
 * (medical, dental, vision), with a list of that category's plans below. On view creation a
 * request goes out, and a successful reply flows through handlePlanInfoResponse, buildPagerItems,
 * setupViewPager and populatePlanLists, which together fill the 1-based page map and the three
 * per-type plan lists. The pager adapter, the page-change listener and the bullet indicator all
 * read that shared page map and pageCount, so the map must be rebuilt before the adapter is
 * attached. Tapping a plan or the change-plans control pushes a detail or configuration fragment
 * onto the back stack.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.UserInfoNewUIApi;
import com.rennetra.model.PlanInfoCompleteModel;
import com.rennetra.model.UserProfileInfoModel;
import com.rennetra.view.CustomViewPager;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.PlanListAdapter;
import app.adapters.PlanSummaryAdapter;
import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.BitmapUtils;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;

/**
 * Acts as its own plan-click listener and view-click listener, and receives the API callbacks
 * onSuccess and onFailure through the AppRaterFragment base class.
 */
public class PlanInfoFragment extends AppRaterFragment implements PlanListAdapter.OnPlanClickListener, View.OnClickListener {

    /**
     * Plan category of the first medical summary plan, filled only when the medical section is
     * flagged single-plan; otherwise it stays empty and is passed on as an empty string.
     */
    private String selectedPlanType = "";
    private ToggleButton networkToggle;
    private ListView summaryListView;
    /**
     * Backing list for the summary list view; nothing in this class adds to it, so the adapter is
     * bound to an initially empty list.
     */
    private ArrayList summaryPlanList = new ArrayList();
    private PlanSummaryAdapter summaryAdapter;
    private ImageView bulletOne, bulletTwo, bulletThree;

    private RelativeLayout changeBackground;
    /**
     * Number of category pages, from 0 to 3; the pager adapter returns it as its item count and
     * the bullet indicator uses it to pick its layout.
     */
    private int pageCount = 0;
    /**
     * Maps a 1-based page number to its type label; pager positions are 0-based, so every lookup
     * uses position + 1.
     */
    private HashMap pageTypes = new HashMap<>();
    /**
     * Per-type plan lists shown in the recycler; each is cleared and refilled by populatePlanLists
     * when its type has providers.
     */
    private List medicalPlans = new ArrayList<>(), dentalPlans = new ArrayList<>(), visionPlans = new ArrayList<>();
    /**
     * Holds an entry for every type label that produced at least one plan.
     */
    private Map planTypesWithData = new HashMap<>();
    Drawable blurredBackground;
    /**
     * Last decoded card bitmap; it is kept between page instantiations, so a page whose type
     * matches no case reuses the previous page's bitmap as its blurred background.
     */
    Bitmap planCardBitmap;
    /**
     * Set to this fragment in onViewCreated and handed to each new PlanListAdapter as its click
     * listener.
     */
    private PlanInfoFragment planFragment;
    private RecyclerView planRecyclerView;
    /**
     * Last selected pager position and its type label, written by the page-change listener; a
     * non-null type makes a later reload restore that page instead of the first.
     */
    private int currentPage = 0;
    private String currentPlanType = null;
    private View rootView;
    /**
     * Points at the slider layout of the most recently instantiated pager page only.
     */
    private RelativeLayout sliderLayout;
    /**
     * Toolbar title used in onResume; read once from preferences, falling back to the app name
     * string.
     */
    private String featureName = "";

    /**
     * Fills the medical, dental and vision lists for every page type present in pageTypes, then
     * shows the list for the current or first page. Each plan gets its provider name, provider
     * logo and type label set before it is added, so the list adapter and the detail screen can
     * read them from the plan alone.
     */
    private void populatePlanLists(PlanInfoCompleteModel planInfoCompleteModel) {

        ArrayList planList = new ArrayList();

        if (planInfoCompleteModel != null) {
            // Provider counts stay 0 when a section or its provider list is null, which skips that
            // type's loop below.
            int numberOfMedicalProviders = 0, numberOfDentalProviders = 0, numberOfVisionProviders = 0;

            // Get the number of providers plan types
            if (planInfoCompleteModel.getPlan_types() != null) {
                if (planInfoCompleteModel.getPlan_types() != null &&
                        planInfoCompleteModel.getPlan_types().getMedical() != null &&
                        planInfoCompleteModel.getPlan_types().getMedical().getUser_profile_info() != null) {
                    numberOfMedicalProviders = planInfoCompleteModel.getPlan_types().getMedical().getUser_profile_info().size();
                }
                if (planInfoCompleteModel.getPlan_types() != null &&
                        planInfoCompleteModel.getPlan_types().getHMO_Dental() != null &&
                        planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info() != null) {
                    numberOfDentalProviders = planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info().size();
                }
                if (planInfoCompleteModel.getPlan_types() != null &&
                        planInfoCompleteModel.getPlan_types().getVision() != null &&
                        planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info() != null) {
                    numberOfVisionProviders = planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().size();
                }

            }

            // For each page, build the appropriate plan list
            for (int i = 1; i <= pageTypes.size(); i++) {
                // Walks pages in page-number order; with pageTypes {1: Dental, 2: Vision}, the
                // dental case runs first, then the vision case, and the medical list is left
                // untouched.
                String pageType = (String) pageTypes.get(i);

                if (pageType != null) {

                    switch (pageType) {
                        case "Medical Plan Info":

                            if (numberOfMedicalProviders > 0) {

                                // Clearing before the fill stops a second response from appending
                                // duplicates of plans already shown.
                                medicalPlans.clear();

                                for (int ii = 0; ii < numberOfMedicalProviders; ii++) {

                                    // Providers are iterated in response order and each provider's
                                    // plans in turn, so the list is grouped by provider.
                                    int numberOfMedicalPlans = planInfoCompleteModel.getPlan_types().
                                            getMedical().getUser_profile_info().get(ii).getPlans().size();

                                    for (int j = 0; j < numberOfMedicalPlans; j++) {

                                        List<UserProfileInfoModel.Plans> tempPlans = planInfoCompleteModel.getPlan_types().getMedical().
                                                getUser_profile_info().get(ii).getPlans();

                                        // Each plan takes its provider's name and logo; with two
                                        // providers having 2 and 3 plans, the first 2 entries
                                        // carry provider 0's name and the next 3 carry provider
                                        // 1's.
                                        tempPlans.get(j).setProvider_name(planInfoCompleteModel.getPlan_types().getMedical()
                                                .getUser_profile_info().get(ii).getPlan_provider_name());


                                        if (planInfoCompleteModel.getPlan_types().getMedical().getUser_profile_info().size() > 0) {

                                            tempPlans.get(j).setImage_urls(planInfoCompleteModel.getPlan_types().getMedical()
                                                    .getUser_profile_info().get(ii).getProvider_android_logo());

                                            // Written once per plan, but since the map key is the
                                            // same label, repeated puts leave a single entry.
                                            planTypesWithData.put("Medical Plan Info", true);
                                        }

                                        tempPlans.get(j).setPlan_type("Medical Plan Info");

                                        medicalPlans.add(tempPlans.get(j));
                                    }
                                }
                            }
                            break;
                        case "Dental Plan Info":

                            // Same flow as the medical case, reading the HMO dental section.
                            if (numberOfDentalProviders > 0) {

                                dentalPlans.clear();

                                for (int ii = 0; ii < numberOfDentalProviders; ii++) {

                                    int numberOfDentalPlans = planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info().get(ii).getPlans().size();

                                    for (int j = 0; j < numberOfDentalPlans; j++) {

                                        List<UserProfileInfoModel.Plans> dPlans = planInfoCompleteModel.getPlan_types().getHMO_Dental()
                                                .getUser_profile_info().get(ii).getPlans();

                                        dPlans.get(j).setProvider_name(planInfoCompleteModel.getPlan_types().getHMO_Dental()
                                                .getUser_profile_info().get(ii).getPlan_provider_name());

                                        if (planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info().size() > 0) {

                                            dPlans.get(j).setImage_urls(planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info()
                                                    .get(ii).getProvider_android_logo());

                                            planTypesWithData.put("Dental Plan Info", true);
                                        }

                                        dPlans.get(j).setPlan_type("Dental Plan Info");

                                        dentalPlans.add(dPlans.get(j));
                                    }
                                }
                            }
                            break;
                        case "Vision Plan Info":

                            // Same flow as the medical case, reading the vision section.
                            if (numberOfVisionProviders > 0) {

                                visionPlans.clear();


                                for (int ii = 0; ii < numberOfVisionProviders; ii++) {

                                    int numberOfVisionPlans = planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().get(ii).getPlans().size();

                                    for (int j = 0; j < numberOfVisionPlans; j++) {

                                        List<UserProfileInfoModel.Plans> vPlans = planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().get(ii).getPlans();

                                        vPlans.get(j).setProvider_name(planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().get(ii).getPlan_provider_name());

                                        if (planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().size() > 0) {

                                            vPlans.get(j).setImage_urls(planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().get(ii)
                                                    .getProvider_android_logo());

                                            planTypesWithData.put("Vision Plan Info", true);
                                        }

                                        vPlans.get(j).setPlan_type("Vision Plan Info");

                                        visionPlans.add(vPlans.get(j));
                                    }
                                }
                            }
                            break;
                    }

                }
            }

            // When a page was selected earlier, jump back to it without animation and rebuild its
            // list and bullets; otherwise fall back to page 1 and bullet 0.
            if (currentPlanType != null) {
                ((CustomViewPager) rootView.findViewById(R.id.top_viewpager)).setCurrentItem(currentPage, false);
                showPlanListForType(currentPlanType);
                updateBullets(pageCount, currentPage);
            } else {

                // default to first page
                String firstPageType = (String) pageTypes.get(1);
                // A null first page means no type had providers, so no list is shown and the
                // bullets stay hidden.
                if (firstPageType != null) {
                    showPlanListForType(firstPageType);
                    updateBullets(pageCount, 0);
                }
            }
        }
    }

    /**
     * Binds the matching per-type list to the recycler and sets the toolbar title; labels other
     * than the three known ones do nothing.
     */
    private void showPlanListForType(String pageType) {
        switch (pageType) {
            case "Medical Plan Info":
                showPlanList(getActivity(), medicalPlans);
                selectPlanTab("Medical Plan Info");
                break;
            case "Dental Plan Info":
                showPlanList(getActivity(), dentalPlans);
                selectPlanTab("Dental Plan Info");
                break;
            case "Vision Plan Info":
                showPlanList(getActivity(), visionPlans);
                selectPlanTab("Vision Plan Info");
                break;
        }
    }

    /**
     * Shows the stored active message once, guarded by a preference flag that onStop resets, so
     * the message can appear again after the fragment has stopped and been created again. Also
     * resolves the toolbar title before onResume uses it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isDialogVisible = SecurePrefs.getInstance().getBoolean("dialog_show_for_plan_info", false);
        String activeMessage = SecurePrefs.getInstance().getString("plan_info_active_message", "");

        // An empty message or a flag already set to true skips the dialog.
        if (!TextUtils.isEmpty(activeMessage) && !isDialogVisible) {
            showActiveMessageDialog(activeMessage);
            SecurePrefs.getInstance().putBoolean("dialog_show_for_plan_info", true);
        }

        if(TextUtils.isEmpty(featureName)){
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * Clearing the flag lets the active-message dialog show on the next onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        SecurePrefs.getInstance().putBoolean("dialog_show_for_plan_info", false);
    }

    /**
     * Sets the host toolbar title to the given text; it does nothing if the fragment is detached.
     */
    private void openPlanSummary(String planType) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null)
            return;

        activity.setToolbarTitle(planType);
    }

    /**
     * Shows the message as a confirm dialog whose positive action has an empty handler, so
     * confirming does no further work in this fragment.
     */
    private void showActiveMessageDialog(String message) {
        CustomDialog.CustomDialogPositiveListener actionListener = new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
            }
        };

        Dialogs.showConfirm(getActivity(), message, actionListener);
    }

    /**
     * Shows the loading dialog and starts the plan request with this fragment as callback; the
     * dialog is dismissed in handlePlanInfoResponse or onFailure.
     */
    private void loadUserPlanInfo(String userId) {
        LoadingDialog.show(getActivity());
        // The operation id 12 given to postRequest must match case 12 in onSuccess, or the
        // response is ignored.
        UserInfoNewUIApi planInfoApi = new UserInfoNewUIApi(userId, "0", getActivity());
        planInfoApi.postRequest(12, this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Records the resume time for the app-rater tracking and applies the toolbar with featureName
     * and the medical background drawable.
     */
    @Override
    public void onResume() {
        super.onResume();
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
        applyToolbarStyle(featureName, false, false, true, false, false, ContextCompat.getDrawable(getActivity(), R.drawable.back_img_medical_plan));
        try {
            // Reads the tracker back: if the stored time is more than 2000 ms (1000 * 2) in the
            // past it is kept, otherwise it is overwritten with the current time; any exception
            // also resets it to now and is reported to Crashlytics.
            long resumedTime = SecurePrefs.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            if (((System.currentTimeMillis() - resumedTime) > 0) && ((System.currentTimeMillis() - resumedTime) > (1000 * 2)))
                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", resumedTime);
            else
                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
        } catch (Exception e) {
            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Sets up the recycler and starts the plan request for the stored user id, which defaults to
     * an empty string.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        changeBackground = view.findViewById(R.id.plan_info_change_background);

        // Stored so the anonymous listeners and adapters can hand this fragment on as the
        // plan-click listener.
        planFragment = this;

        planRecyclerView = view.findViewById(R.id.planListView);

        String userId = SecurePrefs.getInstance().getString("USER_ID", "");

        planRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no network the request is never sent, so pageCount stays 0 and the pager and list
        // remain empty.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
            return;

        loadUserPlanInfo(userId);
    }

    /**
     * Inflates the layout and keeps it in rootView, which setupViewPager and populatePlanLists
     * later search for the pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plan_info, container, false);
        rootView = view;
        initViews(view);

        return view;
    }

    /**
     * Looks up the summary list, toggle, bullets and title box, and binds the summary adapter; all
     * three bullets start hidden until updateBullets runs.
     */
    private void initViews(View view) {
        summaryListView = view.findViewById(R.id.summaryplaninfo_lv);
        networkToggle = view.findViewById(R.id.summaryplaninfo_inout_network_iv);

        bulletOne = view.findViewById(R.id.bullet_id_1);
        bulletTwo = view.findViewById(R.id.bullet_id_2);
        bulletThree = view.findViewById(R.id.bullet_id_3);
        bulletOne.setVisibility(View.GONE);
        bulletTwo.setVisibility(View.GONE);
        bulletThree.setVisibility(View.GONE);


        // Both the toggle and the change-plans control route to onClick, which handles only the
        // change-plans id.
        networkToggle.setOnClickListener(this::onClick);
        view.findViewById(R.id.planinfo_change_plans).setOnClickListener(this::onClick);

        RelativeLayout titleBox = view.findViewById(R.id.summaryplaninfo_title_box);
        titleBox.setVisibility(View.GONE);

        summaryAdapter = new PlanSummaryAdapter(getActivity(), R.layout.row_plan_summary, summaryPlanList);
        summaryListView.setAdapter(summaryAdapter);


    }

    /**
     * Rebuilds the page map from the response in a fixed order (medical, dental, vision),
     * numbering only the types that have at least one provider. For example, no medical section, 2
     * dental providers and 1 vision provider gives pageCount 2 and pageTypes {1: Dental Plan Info,
     * 2: Vision Plan Info}.
     */
    private void buildPagerItems(PlanInfoCompleteModel planInfoCompleteModel) {

        int numberOfMedicalProviders = 0;
        int numberOfDentalProviders = 0;
        int numberOfVisionProviders = 0;
        ArrayList planList = new ArrayList();
        // Resetting here keeps stale pages from a previous response out of the new adapter.
        pageCount = 0;
        pageTypes.clear();

        try {
            // Each section is read in its own try block, so a failure reading one type is logged
            // and the other types are still counted.
            if (planInfoCompleteModel.getPlan_types() != null && planInfoCompleteModel.getPlan_types().getMedical() != null)
                numberOfMedicalProviders = planInfoCompleteModel.getPlan_types().getMedical().getUser_profile_info().size();

            if (numberOfMedicalProviders > 0) {
                pageCount++;
                pageTypes.put(pageCount, "Medical Plan Info");
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

        // A missing dental or vision section ends up in the exception log
        try {
            numberOfDentalProviders = planInfoCompleteModel.getPlan_types().getHMO_Dental().getUser_profile_info().size();

            if (numberOfDentalProviders > 0) {
                pageCount++;
                pageTypes.put(pageCount, "Dental Plan Info");
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

        try {
            numberOfVisionProviders = planInfoCompleteModel.getPlan_types().getVision().getUser_profile_info().size();

            if (numberOfVisionProviders > 0) {
                pageCount++;
                pageTypes.put(pageCount, "Vision Plan Info");
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

        // The adapter must be set after pageTypes and pageCount are final, because getCount and
        // instantiateItem read them.
        setupViewPager(rootView);

        // The lists are filled only after the pager exists, since populatePlanLists may move the
        // pager to the remembered page.
        populatePlanLists(planInfoCompleteModel);
    }

    /**
     * Attaches a new pager adapter and a page-change listener that, for each selection, remembers
     * the page, recolors the toolbar, rebinds the recycler to that type's list and updates the
     * bullets.
     */
    private void setupViewPager(View view) {

        CustomViewPager topViewPager = view.findViewById(R.id.top_viewpager);
        PlanPagerAdapter viewpagerAdapter = new PlanPagerAdapter();

        topViewPager.setAdapter(viewpagerAdapter);

        topViewPager.setScrollSpeed(getActivity(), 24);

        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager position 0 maps to page key 1.
                String pageType = (String) pageTypes.get(position + 1);
                currentPage = position;
                currentPlanType = pageType;
                if (pageType != null) {

                    switch (pageType) {
                        case "Medical Plan Info":
                            if(getActivity() == null){
                                break;
                            }

                            ((BaseActivity) getActivity()).setToolbarBackground(ContextCompat.getDrawable(getActivity(), R.drawable.back_img_medical_plan));
                            // A fresh layout manager is installed before the new adapter is bound.
                            planRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                            if (getActivity() != null) {
                                updateBullets(pageCount, position);
                                selectPlanTab("Medical Plan Info");
                                showPlanList(getActivity(), medicalPlans);
                            }
                            break;
                        case "Dental Plan Info":
                            if(getActivity() == null){
                                break;
                            }
                            ((BaseActivity) getActivity()).setToolbarBackground(ContextCompat.getDrawable(getActivity(), R.drawable.back_img_dental_plan_info));
                            planRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                            if (getActivity() != null) {
                                updateBullets(pageCount, position);
                                selectPlanTab("Dental Plan Info");
                                showPlanList(getActivity(), dentalPlans);
                            }
                            break;
                        case "Vision Plan Info":
                            if(getActivity() == null){
                                break;
                            }
                            ((BaseActivity) getActivity()).setToolbarBackground(ContextCompat.getDrawable(getActivity(), R.drawable.back_img_vision_plan_info));

                            if (getActivity() != null) {
                                updateBullets(pageCount, position);
                                planRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                selectPlanTab("Vision Plan Info");
                                showPlanList(getActivity(), visionPlans);
                            }
                            break;
                        // A label outside the three known ones only resets the fragment background
                        // to the medical image.
                        default:
                            changeBackground.setBackground(getContext().getDrawable(R.drawable.back_img_medical_plan));
                            break;

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates a new adapter for every switch instead of updating one, so the recycler always shows
     * exactly the given list.
     */
    private void showPlanList(Context context, List plans) {
        PlanListAdapter adapter = new PlanListAdapter(context, plans);
        adapter.setOnPlanClickListener(planFragment);
        planRecyclerView.setAdapter(adapter);
    }

    /**
     * Dismisses the loading dialog, then on the UI thread stores the plan document link and name,
     * picks selectedPlanType for single-plan medical setups, and builds the pager.
     */
    private void handlePlanInfoResponse(PlanInfoCompleteModel planInfoCompleteModel) {

        // The dialog is dismissed before the detach check, so it is closed even when the fragment
        // is gone.
        LoadingDialog.dismissForActivity(getActivity());

        if (getActivity() == null)
            return;

        // The views below are touched on the UI thread, whatever thread the callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null model or status code 401 ends here, leaving the saved-info flag unset and
                // the pager empty.
                if (planInfoCompleteModel == null || planInfoCompleteModel.getStatus_code() == 401) {
                    return;
                }

                SecurePrefs.getInstance().putBoolean("is_user_info_saved", true);

                if (!TextUtils.isEmpty(planInfoCompleteModel.getPlan_document_url())) {
                    SecurePrefs.getInstance().putString("user_plan_info_doc_url", planInfoCompleteModel.getPlan_document_url());
                }

                if (!TextUtils.isEmpty(planInfoCompleteModel.getPlan_document_display_name())) {
                    SecurePrefs.getInstance().putString("user_plan_info_doc_name", planInfoCompleteModel.getPlan_document_display_name());
                }

                // For a single-plan medical setup, the category of the first summary plan becomes
                // selectedPlanType, which onClick passes to the configuration screen.
                if (planInfoCompleteModel.getPlan_types() != null && planInfoCompleteModel.getPlan_types().getMedical() != null &&
                        planInfoCompleteModel.getPlan_types().getMedical().getIs_single_plan() == 1) {
                    selectedPlanType = planInfoCompleteModel.getPlan_types().getMedical().getSummary_plan_info().get(0).getPlan_category();
                }

                buildPagerItems(planInfoCompleteModel);
            }
        });
    }

    /**
     * Builds one page per entry in pageTypes, each showing an icon, a title and a blurred card
     * image as background.
     */
    class PlanPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the shared pageCount, so the count always follows the most recent
            // buildPagerItems.
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflates and adds the page itself; the same view is returned as the key that
            // isViewFromObject and destroyItem use.
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.pager_item, container, false);
            container.addView(view);

            sliderLayout = view.findViewById(R.id.slider_relative);

            ImageView itemImage = view.findViewById(R.id.item_image);
            TextView itemTitle = view.findViewById(R.id.item_title);

            int pageType;

            // The 0-based position is shifted to the 1-based page key.
            String pageTypeValue = (String) pageTypes.get(position + 1);

            if (!TextUtils.isEmpty(pageTypeValue) && pageTypeValue != null) {

                // The label is first mapped to a local code (Medical 2, Dental 0, Vision 1, else
                // -1), and the second switch picks the card, icon and title from that code.
                switch (pageTypeValue) {
                    case "Medical Plan Info":
                        pageType = 2;
                        break;
                    case "Dental Plan Info":
                        pageType = 0;
                        break;
                    case "Vision Plan Info":
                        pageType = 1;
                        break;
                    default:
                        pageType = -1;
                        break;
                }

                switch (pageType) {

                    case 0:
                        planCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dental_card);
                        itemImage.setImageDrawable(getContext().getDrawable(R.drawable.tooth_brush));
                        itemTitle.setText("Dental");
                        break;

                    case 1:
                        planCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vision_card);
                        itemImage.setImageDrawable(getContext().getDrawable(R.drawable.glasses));
                        itemTitle.setText("Vision");
                        break;

                    case 2:
                        planCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.medical_card);
                        itemImage.setImageDrawable(getContext().getDrawable(R.drawable.doctor_stethoscope));
                        itemTitle.setText("Medical");
                        break;

                }
            }

            // The card bitmap is blurred with radius 20 and set as the page background; it stays
            // unset only while no card has been decoded yet.
            if (planCardBitmap != null) {
                blurredBackground = new BitmapDrawable(getResources(), BitmapUtils.blur(planCardBitmap, 20));
                sliderLayout.setBackground(blurredBackground);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's root view, which is the object instantiateItem returned.
            container.removeView((View) object);
        }
    }

    /**
     * Logs the selection, marks a user action for the app rater, and opens the plan summary screen
     * on the back stack with the plan's identifiers, names, image and document fields as
     * arguments.
     */
    @Override
    public void onPlanClick(View v, String planID, String planName, String providerName,
                            String planType, String imageURL, String planInfoDocName,
                            String planInfoDocURL) {

        AnalyticsEvents.logUserAction(getActivity(), "ListItemSelected", planName, "plan_info");
        Bundle args = new Bundle();
        args.putString("selected_plan_type", planType);
        args.putString("plan_info_plan_id", planID);
        args.putString("plan_info_provider_name", providerName);
        args.putString("plan_info_plan_name", planName);
        args.putString("plan_info_image_url", imageURL);
        args.putString("plan_info_document_name", planInfoDocName);
        args.putString("plan_info_document_url", planInfoDocURL);

        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);

        Fragment targetFrag = new SummaryPlanInfoFragment();
        targetFrag.setArguments(args);
        BaseActivity activity = (BaseActivity) getActivity();
        // Adds the summary fragment to the back stack, so pressing back returns to this screen.
        activity.navigateToFragmentWithStack("SummaryPlanInfo", "InScreenUIOptions", targetFrag, true);
    }

    /**
     * Closes the loading dialog and shows the connection error as a long toast, unless the
     * activity is gone or finishing.
     */
    @Override
    public void onFailure(APIBaseClass sender, ConnectionResponse connectionResponse) {
        super.onFailure(sender, connectionResponse);

        // Returning before the dismiss means a finishing activity keeps no reference from this
        // call.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        LoadingDialog.dismissForActivity(getActivity());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), connectionResponse.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Routes the plan response by operation id; other ids are ignored.
     */
    @Override
    public void onSuccess(APIBaseClass sender, int operationId) {
        switch (operationId) {
            case 12:
                UserInfoNewUIApi uInfoApi = (UserInfoNewUIApi) sender;

                // Status code 402 resets the rater and opens the PIN update flow in place of
                // showing plans; every other status goes to handlePlanInfoResponse, which drops
                // 401 itself.
                if (uInfoApi.getPlanInfo().getStatus_code() == 402)
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                else
                    handlePlanInfoResponse(uInfoApi.getPlanInfo());

                break;
        }
    }

    /**
     * Sets the toolbar title for a plan type: each known label becomes the title whether or not
     * planTypesWithData has it, and any other value sets an empty title.
     */
    private void selectPlanTab(String planTypeToSelect) {

        switch (planTypeToSelect) {

            case "Medical Plan Info":

                if (planTypesWithData.containsKey(
                        planTypeToSelect)) {
                    openPlanSummary(planTypeToSelect);
                } else {
                    openPlanSummary("Medical Plan Info");
                }

                break;
            case "Dental Plan Info":

                if (planTypesWithData.containsKey(planTypeToSelect)) {
                    openPlanSummary(planTypeToSelect);
                } else {
                    openPlanSummary("Dental Plan Info");
                }

                break;
            case "Vision Plan Info":

                if (planTypesWithData.containsKey(planTypeToSelect)) {
                    openPlanSummary(planTypeToSelect);
                } else {
                    openPlanSummary("Vision Plan Info");
                }

                break;
            default:
                openPlanSummary("");
        }
    }

    /**
     * Draws the page indicator for 1 to 3 pages, marking the selected page with the filled shape
     * and the rest with the white shape. A count of 0 or above 3 changes nothing, and a
     * selectedPage outside the handled range leaves the backgrounds as they were while still
     * setting visibility.
     */
    private void updateBullets(int count, int selectedPage) {

        if (getActivity() == null)
            return;

        // With a single page the indicator is hidden entirely.
        if (count == 1) {
            bulletOne.setVisibility(View.GONE);
            bulletTwo.setVisibility(View.GONE);
            bulletThree.setVisibility(View.GONE);

        } else if (count == 2) {

            // Two pages: page 0 or 1 gets the filled bullet, and the third bullet stays hidden.
            if (selectedPage == 0) {
                bulletOne.setBackground(getActivity().getDrawable(R.drawable.bullet_shape));
                bulletTwo.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
            } else if (selectedPage == 1) {
                bulletOne.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
                bulletTwo.setBackground(getActivity().getDrawable(R.drawable.bullet_shape));
            }

            bulletOne.setVisibility(View.VISIBLE);
            bulletTwo.setVisibility(View.VISIBLE);
            bulletThree.setVisibility(View.GONE);

        } else if (count == 3) {

            // Three pages: e.g. selectedPage 2 fills bullet three and whitens bullets one and two.
            if (selectedPage == 0) {
                bulletOne.setBackground(getActivity().getDrawable(R.drawable.bullet_shape));
                bulletTwo.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
                bulletThree.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
            } else if (selectedPage == 1) {
                bulletOne.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
                bulletTwo.setBackground(getActivity().getDrawable(R.drawable.bullet_shape));
                bulletThree.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
            } else if (selectedPage == 2) {
                bulletOne.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
                bulletTwo.setBackground(getActivity().getDrawable(R.drawable.bullet_shape_white));
                bulletThree.setBackground(getActivity().getDrawable(R.drawable.bullet_shape));
            }

            bulletOne.setVisibility(View.VISIBLE);
            bulletTwo.setVisibility(View.VISIBLE);
            bulletThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the change-plans control is handled; it opens the plan configuration screen on the back
     * stack.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.planinfo_change_plans:
                Bundle args = new Bundle();
                // Passes selectedPlanType, which is empty unless the response marked medical as a
                // single plan.
                args.putString("selected_plan_type", selectedPlanType);

                Fragment targetFrag = new PlanConfigurationFragment();
                targetFrag.setArguments(args);
                BaseActivity activity = (BaseActivity) getActivity();
                activity.navigateToFragmentWithStack("plan_info_plan_configure", "InScreenUIOptions", targetFrag, true);
                break;

        }
    }

}
