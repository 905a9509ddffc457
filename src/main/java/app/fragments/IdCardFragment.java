/*
 * Shows the ID card screen with an add-card button that navigates to DynamicIdCardFragment, and
 * may point a tour bubble at that button. onResume waits 600 ms, then shows the bubble only if the
 * per-user key USER_ID plus List_your_id_card_show is false and the static tourPending flag is
 * clear. The flag is set before showing, which blocks another bubble until onCreate or
 * onCreateView clears it. showTourStep builds the bubble on the UI thread inside a TourHost
 * runnable that is handed to AppTourListener. checkAndShowTour logs completion and sends tour
 * request 68 once every tour key is done and the tour-info flag is false.
 */
package app.fragments;

import okhttp3.Response;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.network.AppTourRequest;
import callbacks.ApiCallback;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;

import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;

public class IdCardFragment extends AppRaterFragment {
    /**
     * Static, so every instance shares it. True means a bubble has been scheduled. It starts true
     * and is cleared whenever the fragment or its view is created.
     */
    static boolean tourPending = true;
    private BottomNavigationView bottomNav;
    private BubbleShowcase tourShowcase = null;
    private ImageView addCardButton;

    private void setupToolbarTitle() {
        ((BaseActivity) requireActivity()).setToolbarTitle(getString(R.string.your_id_card));
        applyToolbarStyle(getString(R.string.your_id_card), false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        BaseActivity.bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomNavigationView bn = getActivity().findViewById(R.id.bottom_navigation);
        bottomNav = bn;
        if (bn != null) {
            Menu menu = bn.getMenu();
        }
        tourPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again here, so rebuilding the view allows the tour to be checked on the next
        // resume.
        tourPending = false;
        // If the screen map has an entry for your_id_card, that index becomes the current page
        // index and is saved under page_indicator_pos.
        if(BaseActivity.exitDialogScreens != null) {
            if(BaseActivity.exitDialogScreens.get("your_id_card") != null){
                BaseActivity.pageIndex = (Integer) BaseActivity.exitDialogScreens.get("your_id_card");
                SecurePrefs.getInstance().putInt("page_indicator_pos",BaseActivity.pageIndex);
            }
        }
        // The app-rater timer is stamped each time the view is built.
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
        View peopleLayoutView = inflater.inflate(R.layout.activity_new_dynamic_id_card_capture, container, false);
        addCardButton = peopleLayoutView.findViewById(R.id.add_card_btn);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action_add", true);
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "Camera", "dynamic_idcard");
                // The dialog shown here is dismissed by onPause if it is still up when this
                // fragment pauses.
                LoadingDialog.show(getActivity());
                BaseActivity.currentFragment = new DynamicIdCardFragment();
                ((BaseActivity) getActivity()).navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        });
        return peopleLayoutView;
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingDialog.dismissForActivity(getActivity());
    }


    @Override
    public void onSuccess(APIBaseClass api, int action) {

    }

    @Override
    public void onFailure(final APIBaseClass baseApi, final ConnectionResponse response) {
        super.onFailure(baseApi, response);
        // The dialog is dismissed even when the activity is gone. The error message is toasted
        // only while the activity is alive and not finishing.
        LoadingDialog.dismissForActivity(getActivity());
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

    @Override
    public void onResume() {
        super.onResume();
        setupToolbarTitle();
        // Each user id gets its own shown flag, so the tour check is per account.
        String listDynamicIdCardShown = SecurePrefs.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        // The flag and activity state are read when the delayed runnable runs, 600 ms after
        // resume, not at resume time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Boolean idCardListShown = SecurePrefs.getInstance().getBoolean(listDynamicIdCardShown, false);
                if (!idCardListShown && !tourPending) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Set before showing, so a second resume inside the delay cannot queue
                        // another bubble.
                        tourPending = true;

                        String addCardText = getActivity().getResources().getString(R.string.add_btn_idcard);

                        // Empty title and location id, so only the description text is shown.
                        showTourStep(addCardButton, "", addCardText, "", listDynamicIdCardShown);
                    }
                }
            }
        }, 600);
    }

    /**
     * runOnUiThread runs the block at once on the UI thread and posts it otherwise. The returned
     * tourShowcase is therefore the new bubble only when this is called on the UI thread, as it is
     * from onResume's handler.
     */
    private BubbleShowcase showTourStep(View targetView, String title, String textToShow, String locationID, String keyInPrefs) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new TourHost() {
                    @Override
                    public void run() {
                        tourShowcase = new BubbleShowcaseBuilder(getActivity())
                                .title(title)
                                .description(textToShow)
                                .arrowPosition(ShowcaseAlignment.RIGHT)
                                .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                .textColor(
                                        Color.BLACK
                                )
                                .textGravity(Gravity.CENTER)
                                .descriptionTextSize(16)
                                .disableTargetClick(false)
                                .dismissOnBackgroundClick(false)
                                .disableCloseAction(false)
                                .skipLabel(AppUtils2.createSkipLabel(getActivity()))
                                .listener(new AppTourListener(
                                        this
                                ))
                                .targetView(targetView) //View to point out.
                                .show();

                    }
                });


            }
        } catch (
                Exception ex) {
            // Exceptions while building the bubble are printed, not reported.
            ex.printStackTrace();
        }
        return tourShowcase;
    }


    /**
     * All four per-user shown keys must be true and the tour-info key false. The tour-info default
     * is true, so a missing key never sends the request. When the test passes, completion is
     * logged and request 68 is sent with empty callbacks.
     */
    final void checkAndShowTour() {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String mAppTourDashBoardShown = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuAppTourShown = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarAppTourShown = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String mAppTourInfo = userId + "APP_TOUR_INFO";
        String listDynamicIdCardShown = userId + "List_your_id_card_show";
        boolean isDonedashboardTour = SecurePrefs.getInstance().getBoolean(mAppTourDashBoardShown,false);
        boolean isDonesideMenuTour = SecurePrefs.getInstance().getBoolean(sideMenuAppTourShown,false);
        boolean isDonebottomBarTour = SecurePrefs.getInstance().getBoolean(bottomBarAppTourShown,false);
        boolean isDoneTourInfo = SecurePrefs.getInstance().getBoolean(mAppTourInfo,true);
        if(isDonedashboardTour && isDonesideMenuTour && isDonebottomBarTour && SecurePrefs.getInstance().getBoolean(listDynamicIdCardShown,false) && !isDoneTourInfo){
            AnalyticsEvents.logAppTourDone(getActivity(), userId);
            AppTourRequest request = new AppTourRequest(getActivity());
            request.loadAppTour(68, new ApiCallback() {
                @Override
                public void onFailure(Response apiResponse) {

                }

                @Override
                public void onSuccess(Response apiResponse, int i) {

                }
            });
        }
    }

    /** The tour step's runnable; AppTourListener reaches this fragment through it. */
    abstract class TourHost implements Runnable {
        final IdCardFragment fragment = IdCardFragment.this;
    }
}
