/*
 * Shows a benefits card screen. When the view is created it reads the stored auth token, shows a
 * loading dialog and sends the benefits card request, and the API answers through onSuccess or
 * onFailure. onSuccess dismisses the loader and sends a 402 status to the PIN update flow. Any
 * other status goes to handleBenefitsResponse on the UI thread, which fills the list, shows the
 * inactive message or offers logout, depending on the status. Other lifecycle hooks read the
 * feature name and page index from secure prefs, style the toolbar and keep an app rater timestamp
 * up to date.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.BenefitsCardApi;
import com.rennetra.model.BenefitsCardClientModel;
import com.rennetra.model.BenefitsCardPlanModel;
import com.rennetra.model.BenefitsCardResponseModel;
import com.rennetra.model.ListHeaderModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.adapters.BenefitsCardAdapter;
import app.dialog.CustomDialog;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class BenefitsCardFragment extends AppRaterFragment {


    private BenefitsCardAdapter benefitsAdapter;
    private RecyclerView benefitsRecyclerView;
    /**
     * Shown only for a 400 response, holding the server message, and hidden again on a 200
     * response.
     */
    private TextView featureInactiveText;
    private View clientLogoDivider;
    /**
     * Read from secure prefs on each load; when no token is stored, an empty string is sent.
     */
    private String authToken;
    /**
     * Starts empty so that onCreate fills it from prefs. It is then passed to the adapter and used
     * as the toolbar title in onResume.
     */
    private String featureName = "";
    private BottomNavigationView bottomNavigation;

    /**
     * Runs when the user confirms the session-expired dialog. It calls preserveSession on the
     * prefs, starts LoginActivity as the root of a fresh task and finishes the current activity.
     */
    CustomDialog.CustomDialogPositiveListener logoutCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {

            SecurePrefs prefs = SecurePrefs.getInstance();
            prefs.preserveSession();

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both flags are added to drop the existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };

    private void dismissDialogs() {

        Dialogs.showPrompt(getActivity().getApplicationContext());
    }

    /**
     * Called from onCreateView, so a new request is sent each time the view is created. The loader
     * shown here is dismissed in onSuccess, in onFailure or in onPause.
     */
    private void loadBenefitsCard() {

        SecurePrefs prefs = SecurePrefs.getInstance();
        authToken = prefs.getString("authToken", "");
        LoadingDialog.show(getActivity());
        BenefitsCardApi benefitsCardApi = new BenefitsCardApi(getActivity(), authToken);
        // 24 identifies the benefits card request.
        benefitsCardApi.sendRequest(24,this);
    }

    /**
     * The positive listener is empty, so the dialog only shows the stored message and triggers no
     * further action.
     */
    private void showActiveMessage(String messageText) {

        Dialogs.showConfirm(getActivity(), messageText, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Chooses the screen state from either the numeric status or the string status_code. The code
     * 200 fills the list, 400 shows the server message in place of the list and 401 opens the
     * session-expired dialog. Any other code changes nothing on screen. Because the numeric test
     * runs first, status_code is read only when the numeric status does not match.
     */
    private void handleBenefitsResponse(BenefitsCardResponseModel model, boolean isExpiredDialogRedirect) {

        // The only caller, onSuccess, passes true, so the loader is dismissed once more here
        // before rendering.
        if (isExpiredDialogRedirect) {

            LoadingDialog.dismissForActivity(getActivity());
        }

        if (model.getStatus() == 200 || model.getStatus_code().equalsIgnoreCase("200")) {

            featureInactiveText.setVisibility(View.GONE);
            benefitsRecyclerView.setVisibility(View.VISIBLE);
            clientLogoDivider.setVisibility(View.VISIBLE);
            // Index 0 is the client header, which carries the display name, key, logo and client
            // list. Each following entry is one plan, with its plan type as the header and its
            // providers as rows. For example, a response with two plans yields three entries.
            List<ListHeaderModel> headerModels = new ArrayList<>();
            List<BenefitsCardClientModel> clientModels = model.getClients();
            ListHeaderModel clientHeaderModel = new ListHeaderModel();

            clientHeaderModel.setHeaderName(model.getClient_display_name());
            clientHeaderModel.setHeaderKey(model.getClient_key());
            clientHeaderModel.setJBrokerLogo(model.getLogo());
            // The cast requires getClients to return an ArrayList; any other List type would throw
            // ClassCastException at this line.
            clientHeaderModel.setmClientList((ArrayList<BenefitsCardClientModel>) clientModels);
            headerModels.add(clientHeaderModel);

            for (BenefitsCardPlanModel plan: model.getPlan_list()) {

                ListHeaderModel listHeaderModel = new ListHeaderModel();
                listHeaderModel.setHeaderName(plan.getPlanType());
                listHeaderModel.setmProviderList(plan.getProviders());
                headerModels.add(listHeaderModel);
            }

            // The adapter is built with the activity as context, so it is set only while the
            // activity exists and is not finishing. An exception here dismisses the loader and is
            // reported to Crashlytics rather than propagated.
            if (getActivity() != null && !getActivity().isFinishing()) {

                try {

                    if (benefitsRecyclerView != null) {

                        benefitsAdapter = new BenefitsCardAdapter(getActivity(), featureName, headerModels);
                        benefitsRecyclerView.setAdapter(benefitsAdapter);
                    }
                } catch (Exception e) {

                    LoadingDialog.dismissForActivity(getActivity());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        } else if (model.getStatus() == 400 || model.getStatus_code().equalsIgnoreCase("400")) {

            // For 400 the server message appears both inline and in a long toast, and the list and
            // divider are hidden.
            featureInactiveText.setVisibility(View.VISIBLE);
            featureInactiveText.setText(model.getMessage());
            benefitsRecyclerView.setVisibility(View.GONE);
            clientLogoDivider.setVisibility(View.GONE);
            Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_LONG).show();
        } else if (model.getStatus() == 401 || model.getStatus_code().equalsIgnoreCase("401")) {

            // Confirming this dialog runs logoutCallback.
            Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), logoutCallback);
        }
    }

    /**
     * The loader is dismissed before the id is checked, so it closes for any request id. A 402
     * status returns early without rendering. All other statuses are rendered through
     * runOnUiThread because they update views.
     */
    @Override
    public void onSuccess(APIBaseClass apibc, int apiId) {

        LoadingDialog.dismissForActivity(getActivity());
        if (apiId == 24) {

            final BenefitsCardApi benefitsCardApi = (BenefitsCardApi) apibc;
            if (benefitsCardApi.getResponseModel().getStatus() == 402){

                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    handleBenefitsResponse(benefitsCardApi.getResponseModel(), true);
                }
            });
        }
    }

    /**
     * After the base class handles the failure, the loader is dismissed and the connection error
     * is toasted. Both happen only while the activity exists and is not finishing.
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

    /**
     * A stored benefits_card_active_message is shown only when it is not empty and the network is
     * available.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        String mMessage = SecurePrefs.getInstance().getString("benefits_card_active_message", "");
        if (NetworkUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(mMessage)) {

            showActiveMessage(mMessage);
        }
    }

    /**
     * featureName is read from prefs only while it is still empty, with the dialog app name as the
     * default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {

            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }

        if (BaseActivity.exitDialogScreens != null && BaseActivity.exitDialogScreens.get("benefits_card") != null) {

            // When exitDialogScreens holds an entry for benefits_card, that value becomes the
            // shared pageIndex and is also stored as page_indicator_pos. The value must be an
            // Integer or this cast throws.
            BaseActivity.pageIndex = (Integer) BaseActivity.exitDialogScreens.get("benefits_card");
            SecurePrefs.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndex);
        }

        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);

        if (bottomNavigation != null) {

            bottomNavigation.getMenu();
        }

        ((BaseActivity) getActivity()).setToolbarTitle("");
    }

    /**
     * The list, divider and inactive text must be bound before loadBenefitsCard runs, because
     * handleBenefitsResponse writes to all three.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_benefits_card, container, false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        benefitsRecyclerView = view.findViewById(R.id.your_benefits_recyclerview);
        clientLogoDivider = view.findViewById(R.id.client_logo_divider);
        benefitsRecyclerView.setLayoutManager(llm);
        featureInactiveText = view.findViewById(R.id.tv_feature_not_active);
        loadBenefitsCard();
        return view;
    }

    @Override
    public void onPause() {

        // The loader is dismissed on pause as well as in the API callbacks.
        super.onPause();
        LoadingDialog.dismissForActivity(getActivity());
        dismissDialogs();
    }

    @Override
    public void onResume() {

        super.onResume();

        applyToolbarStyle(featureName, true, true, true, false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        try {

            // Keep the stored rater time once more than two seconds have passed, otherwise reset it to now.
            long timeTracker = SecurePrefs.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            long diff = System.currentTimeMillis() - timeTracker;
            // Example: a stored value of 10,000 ms with the current time at 13,000 ms gives a diff
            // of 3,000, so the stored value is written back unchanged. A diff of 1,500 writes the
            // current time. A missing key defaults to now, giving a diff near 0, so it also writes
            // the current time.
            if (diff > 0 && (System.currentTimeMillis() - timeTracker) > 2000L) {

                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", timeTracker);
            } else {

                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            }
        } catch (Exception e) {

            // Any prefs error also falls back to the current time and is reported to Crashlytics.
            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        LoadingDialog.show(getActivity());
        SecurePrefs.getInstance().getString("strive_user_type", "");

        // A one-shot Timer dismisses the loader shown above after 1000 ms. It then cancels its own
        // timer, which ends the timer thread.
        Timer timer = new Timer();
        TimerTask updateTimeTrackerTask = new TimerTask() {
            @Override
            public void run() {

                LoadingDialog.dismissForActivity(getActivity());
                timer.cancel();
            }
        };
        timer.schedule(updateTimeTrackerTask, 1000);
    }
}
