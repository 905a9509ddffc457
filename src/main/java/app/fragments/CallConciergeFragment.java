/*
 * Shows a concierge contact screen. onCreateView starts a request for concierge data for the
 * stored user through loadConciergeData, and onSuccess routes the reply by status: 200 goes to
 * bindConciergeData, 402 goes to AppUtils2.resetRaterAndOpenUpdatePin, and any other status shows
 * a toast. bindConciergeData fills the logo, title and body list, and copies phone, email and sms
 * into fields. showContactButtons, adjustListHeight and onRequestPermissionsResult read those
 * fields later, so they must be set before the buttons are built. Tapping a button stamps the
 * app-rater preferences, then launches a dial, email or SMS intent.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.CallAConciergeDataApi;
import com.rennetra.model.CallAConciergeDataApiResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.List;

import app.adapters.CallConciergeAdapter;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class CallConciergeFragment extends AppRaterFragment {

    private ImageView logoView;
    private TextView titleView;
    private CallConciergeAdapter bodyAdapter;
    private ListView listView;
    /**
     * Contact values copied from the last 200 response. An empty or null value leaves its button
     * out, and when all three are empty the contact row is hidden.
     */
    private String phone, email, sms;
    LinearLayout contactLayout;
    private BottomNavigationView bottomNav;
    /**
     * Toolbar title. It starts empty, so onCreate fills it from preferences, falling back to a
     * string resource.
     */
    private String featureName = "";
    /**
     * Set once the stored active message has been shown, so onResume shows it at most once per
     * fragment instance.
     */
    private Boolean activeMessageShown = false;


    /**
     * Skips the request when the activity is gone. The loading dialog shown here is dismissed by
     * onSuccess, onFailure or onPause.
     */
    private void loadConciergeData() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        LoadingDialog.show(getActivity());
        String currentUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        // Action 27 must match the check in onSuccess, or the response is ignored.
        new CallAConciergeDataApi(getActivity(), currentUserId).sendRequest(27, this);
    }

    /**
     * Rebuilds the contact row from the phone, email and sms fields. Three image views are created
     * fresh on every call. Only those with a non-empty value get an icon and click handler, and
     * the row always keeps the order call, email, SMS. For example, email and sms present with
     * phone empty gives noOfItems 2, and the email-then-SMS branch adds two half-width buttons.
     */
    private void showContactButtons() {
        // Button height in raw pixels, applied as is with no density scaling.
        int paramValueInPx = 100;
        // Logged on every rebuild of the row, since this method runs from each successful bind,
        // not from a tap.
        AnalyticsEvents.logNavigate(getActivity(), "CallForHelp", "CallConciergeScreen", "ButtonClick", getResumeElapsedMillis());
        final ImageView ivFromCall = new ImageView(getActivity());
        final ImageView ivFromEmail = new ImageView(getActivity());
        final ImageView ivFromSms = new ImageView(getActivity());
        // All three values empty: the row is hidden and no view is added.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(sms)) {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
        } else {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.VISIBLE);

                int noOfItems = 0;
                // Each present value counts toward noOfItems and is wired here, but the view is
                // attached to the layout only in the branches below.
                if (!TextUtils.isEmpty(phone) && !ivFromCall.equals(null)) {
                    noOfItems += 1;
                    ivFromCall.setVisibility(View.VISIBLE);
                    ivFromCall.setImageDrawable(getResources().getDrawable(R.drawable.cfh_call, null));

                    ivFromCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "Call", "CallConciergeScreen");
                            // Every contact button marks a user action and stamps the current time
                            // under the app-rater keys before leaving the app.
                            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());

                            dialPhone(phone);
                        }
                    });
                }

                if (!TextUtils.isEmpty(email) && !ivFromEmail.equals(null)) {
                    noOfItems += 1;
                    ivFromEmail.setVisibility(View.VISIBLE);
                    ivFromEmail.setImageDrawable(getResources().getDrawable(R.drawable.cfh_mail, null));

                    ivFromEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "Call", "CallConciergeScreen");
                            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());

                            sendEmail(email);
                        }
                    });
                }

                if (!TextUtils.isEmpty(sms) && !ivFromSms.equals(null)) {
                    noOfItems += 1;
                    ivFromSms.setVisibility(View.VISIBLE);
                    ivFromSms.setImageDrawable(getResources().getDrawable(R.drawable.cfh_text, null));

                    ivFromSms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "Call", "CallConciergeScreen");
                            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());

                            sendSms(sms);
                        }
                    });
                }

                if (contactLayout != null) {

                    // The weight sum equals the button count, so each weight-1 child takes an
                    // equal share: half the row for two buttons, a third for three.
                    contactLayout.setWeightSum(noOfItems);
                    // Clears buttons from any earlier bind, so a repeated response does not stack
                    // duplicates.
                    contactLayout.removeAllViews();

                    if (noOfItems == 0) {
                        contactLayout.setVisibility(View.GONE);
                    } else {
                        contactLayout.setVisibility(View.VISIBLE);

                        if (noOfItems == 1) {
                            if (!TextUtils.isEmpty(phone)) {
                                contactLayout.addView(ivFromCall);
                                // The params are read only after addView, because LinearLayout
                                // gives a child added without params its own LayoutParams. A width
                                // of 0 with weight 1 lets the weight alone decide the width.
                                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromCall.getLayoutParams();
                                imageParams.width = 0;
                                imageParams.height = paramValueInPx;
                                imageParams.weight = 1.0f;
                                ivFromCall.setLayoutParams(imageParams);
                            } else if (!TextUtils.isEmpty(email)) {
                                contactLayout.addView(ivFromEmail);
                                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromEmail.getLayoutParams();
                                imageParams.height = paramValueInPx;
                                imageParams.weight = 1.0f;
                                ivFromEmail.setLayoutParams(imageParams);
                            } else if (!TextUtils.isEmpty(sms)) {
                                contactLayout.addView(ivFromSms);
                                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromSms.getLayoutParams();
                                imageParams.height = paramValueInPx;
                                imageParams.weight = 1.0f;
                                ivFromSms.setLayoutParams(imageParams);
                            }

                        } else if (noOfItems == 2) {
                            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                                contactLayout.addView(ivFromCall);
                                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromCall.getLayoutParams();
                                imageParams.width = 0;
                                imageParams.height = paramValueInPx;
                                imageParams.weight = 1.0f;
                                ivFromCall.setLayoutParams(imageParams);


                                contactLayout.addView(ivFromEmail);
                                LinearLayout.LayoutParams emailParams = (LinearLayout.LayoutParams) ivFromEmail.getLayoutParams();
                                emailParams.width = 0;
                                emailParams.height = paramValueInPx;
                                emailParams.weight = 1.0f;
                                ivFromEmail.setLayoutParams(emailParams);

                            } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(sms)) {
                                contactLayout.addView(ivFromEmail);
                                LinearLayout.LayoutParams emailParams = (LinearLayout.LayoutParams) ivFromEmail.getLayoutParams();
                                emailParams.width = 0;
                                emailParams.height = paramValueInPx;
                                emailParams.weight = 1.0f;
                                ivFromEmail.setLayoutParams(emailParams);


                                contactLayout.addView(ivFromSms);
                                LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) ivFromSms.getLayoutParams();
                                smsParams.width = 0;
                                smsParams.height = paramValueInPx;
                                smsParams.weight = 1.0f;
                                ivFromSms.setLayoutParams(smsParams);

                            } else if (!TextUtils.isEmpty(sms) && !TextUtils.isEmpty(phone)) {
                                contactLayout.addView(ivFromCall);
                                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromCall.getLayoutParams();
                                imageParams.width = 0;
                                imageParams.height = paramValueInPx;
                                imageParams.weight = 1.0f;
                                ivFromCall.setLayoutParams(imageParams);

                                contactLayout.addView(ivFromSms);
                                LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) ivFromSms.getLayoutParams();
                                smsParams.width = 0;
                                smsParams.height = paramValueInPx;
                                smsParams.weight = 1.0f;
                                ivFromSms.setLayoutParams(smsParams);

                            }
                        } else if (noOfItems == 3) {
                            contactLayout.addView(ivFromCall);
                            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivFromCall.getLayoutParams();
                            imageParams.width = 0;
                            imageParams.height = paramValueInPx;
                            imageParams.weight = 1.0f;
                            ivFromCall.setLayoutParams(imageParams);

                            contactLayout.addView(ivFromEmail);
                            LinearLayout.LayoutParams emailParams = (LinearLayout.LayoutParams) ivFromEmail.getLayoutParams();
                            emailParams.width = 0;
                            emailParams.height = paramValueInPx;
                            emailParams.weight = 1.0f;
                            ivFromEmail.setLayoutParams(emailParams);


                            contactLayout.addView(ivFromSms);
                            LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) ivFromSms.getLayoutParams();
                            smsParams.width = 0;
                            smsParams.height = paramValueInPx;
                            smsParams.weight = 1.0f;
                            ivFromSms.setLayoutParams(smsParams);


                        }
                    }
                }
            }
        }
    }

    /**
     * Every view update is posted to the UI thread. The activity is checked before posting and
     * again inside the runnable, since it can detach in between.
     */
    private void bindConciergeData(
            final CallAConciergeDataApiResponseModel data) {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                phone = data.getPhone();
                email = data.getEmail();
                sms = data.getSms();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                int width = 0;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    width = displayMetrics.widthPixels;
                    // The logo is requested at 90% of the screen width; for example, 1080 px gives
                    // 1080 - 108 = 972. The width stays 0 if the activity is already finishing.
                    width = width - (width / 10);
                }

                String orgLogoUrl = data.getLogoUrl();
                if (!TextUtils.isEmpty(orgLogoUrl)) {
                    // Only the pieces before and after the first image/upload marker are used. The
                    // rebuilt URL puts a w_<width>/ segment after the marker, followed by the text
                    // that came after it. A URL without the marker is loaded unchanged.
                    String[] splitStr = orgLogoUrl.split("image/upload");
                    if (splitStr != null && splitStr.length > 1) {
                        try {
                            String firstValue = splitStr[0] != null ? splitStr[0] : "";
                            String secondValue = splitStr[1] != null ? splitStr[1] : "";
                            String logoUrl = firstValue + "image/upload/w_" + width + "/" + secondValue;
                            Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(logoUrl)).into(logoView);
                        } catch (Exception ignore) {
                            // Any exception while building or loading the resized URL falls back
                            // to the original URL.
                            Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(orgLogoUrl)).into(logoView);
                        }
                    } else {
                        Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(orgLogoUrl)).into(logoView);
                    }
                }

                String title = data.getTitle();
                if (!TextUtils.isEmpty(title))
                    titleView.setText(title);

                List<String> bodyList = data.getBody();

                // A null or empty body leaves the list hidden, because only adjustListHeight makes
                // it visible. The contact buttons are still built below.
                if (bodyList != null && bodyList.size() > 0) {
                    try {
                        bodyAdapter = new CallConciergeAdapter(bodyList, getActivity());
                        listView.setAdapter(bodyAdapter);
                        listView.setDivider(null);
                        adjustListHeight(listView);
                    } catch (Exception e) {
                        // On failure the dialog is dismissed again and the exception is reported
                        // to Crashlytics, and the list stays hidden.
                        LoadingDialog.dismissForActivity(getActivity());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                // This runs after adjustListHeight, which also sets the row's visibility, so the
                // final visibility comes from showContactButtons.
                if (contactLayout != null) {
                    showContactButtons();
                }
            }
        });
    }


    @Override
    public void onSuccess(APIBaseClass api, final int action) {
        // The dialog is dismissed first for every action and outcome. A null response model then
        // does nothing further.
        LoadingDialog.dismissForActivity(getActivity());
        if (action == 27) {
            final CallAConciergeDataApi conciergeApi = (CallAConciergeDataApi) api;
            CallAConciergeDataApiResponseModel conciergeData = conciergeApi.getResponseModel();
            if (conciergeData != null) {
                if (conciergeData != null) {
                    if (conciergeData.getStatus_code() == 402) {
                        AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                    } else if (conciergeData != null && conciergeData.getStatus_code() == 200) {
                        bindConciergeData(conciergeData);
                    } else {
                        // Any status other than 402 or 200 shows a short generic toast on the UI
                        // thread.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(final APIBaseClass baseApi, final ConnectionResponse response) {
        super.onFailure(baseApi, response);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        // When the concierge feature is on and the screen map has an entry for call_a_conceirge,
        // that index becomes the current page index and is saved under page_indicator_pos.
        if(BaseActivity.hasConciergeFeature && BaseActivity.exitDialogScreens != null) {
            if(BaseActivity.exitDialogScreens.get("call_a_conceirge") != null){
                BaseActivity.pageIndex = (Integer) BaseActivity.exitDialogScreens.get("call_a_conceirge");
                SecurePrefs.getInstance().putInt("page_indicator_pos",BaseActivity.pageIndex);
            }
        }
        // getActivity is used without a null check, which relies on the fragment being attached
        // during onCreate.
        BottomNavigationView bn = getActivity().findViewById(R.id.bottom_navigation);
        bottomNav = bn;
        if (bn != null) {
            Menu menu = bn.getMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_call_for_help, container, false);
        listView = view.findViewById(R.id.lv_call_for_help_desc);
        // The list starts hidden and is shown only after adjustListHeight sets its height.
        listView.setVisibility(View.GONE);
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_call_concierge, listView, false);
        // The header is added as non-selectable so it scrolls with the body rows. Because a header
        // exists, ListView.getAdapter returns a wrapper whose count includes it, so
        // adjustListHeight measures the header too.
        listView.addHeaderView(header, null, false);

        logoView = view.findViewById(R.id.iv_captivated_logo);
        titleView = view.findViewById(R.id.tv_call_concierge_title);
        contactLayout = view.findViewById(R.id.ll_connectbtn);

        // The request starts only after every view is found, since the callbacks write into them.
        loadConciergeData();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the loading dialog if the user leaves before the response arrives.
        LoadingDialog.dismissForActivity(getActivity());
    }


    /**
     * ACTION_CALL needs CALL_PHONE. Without it, the permission is requested with code 1, which
     * onRequestPermissionsResult matches. A null number does nothing.
     */
    private void dialPhone(String phoneNumber) {
        if (phoneNumber != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            int checkCallPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (checkCallPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startActivity(intent);
            }
        }
    }

    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The address is passed as a one-element array, which is the form EXTRA_EMAIL takes.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(intent);
    }

    private void sendSms(String sms){
        // Opens a messaging app through an sms: URI addressed to the stored value.
        Intent intentSms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + sms));
        startActivity(intentSms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the dial request. dialPhone runs again whatever grantResults holds, so it
        // rechecks the permission itself and either places the call or asks again.
        switch (requestCode) {
            case 1:
                dialPhone(phone);
                break;
        }
    }

    /**
     * Sums the heights of all adapter rows, including the header, each measured with unspecified
     * specs. With no contact value, the list fills its parent and the row is hidden. Otherwise the
     * height is the window height minus a reserve based on the action bar height, and the reserve
     * shrinks as content grows. The list is made visible at the end in both cases.
     */
    public void adjustListHeight(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // This will be the height of that particular row
            totalHeight += listItem.getMeasuredHeight();
        }
        int divider = listView.getDividerHeight() * (count - 1);
        int padding = listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Same all-empty test as showContactButtons, so the list takes the full height only when
        // no contact button will appear.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(sms)) {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.VISIBLE);
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowHeight = displayMetrics.heightPixels;

                // The space kept free below the list depends on the measured content height
                if (totalHeight < 800) {
                    // With a 2000 px window and a 150 px action bar: content under 800 gives 2000
                    // - (900 + 30) = 1070; under 1200 gives 2000 - (600 + 30) = 1370; larger gives
                    // 2000 - (300 + 30) = 1670.
                    params.height =windowHeight - (AppUtils2.getActionBarHeight(getActivity()) * (3) * 2 + 30);
                }else if(totalHeight<1200){
                    params.height =windowHeight - (AppUtils2.getActionBarHeight(getActivity()) * (2) * 2 + 30);
                }
                else {
                    params.height =windowHeight - (AppUtils2.getActionBarHeight(getActivity()) * (1) * 2 + 30);
                }
            } catch (Exception e) {
                // On any error the height from getLayoutParams is kept unchanged and the exception
                // is reported.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        // The list becomes visible only here, after its height has been set.
        this.listView.setVisibility(View.VISIBLE);
    }

    private void applyToolbarSettings(){
        // Runs from onResume, so the toolbar shows featureName every time the screen returns.
        applyToolbarStyle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(),R.color.lighter_grey));
    }

    private void showActiveMessage(String message) {
        // The positive listener has no body, so confirming runs no extra code in this fragment.
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarSettings();
        getActivity();
        String message = SecurePrefs.getInstance().getString("call_a_conceirge_active_message", "");
        // A non-empty stored message is shown on the first resume only; later resumes of the same
        // instance skip it.
        if (!TextUtils.isEmpty(message)&&!activeMessageShown) {
            showActiveMessage(message);
            activeMessageShown = true;
        }
    }
}
