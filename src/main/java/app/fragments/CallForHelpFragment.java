/*
 * Shows a help screen whose content comes from the server. onCreateView inflates the layout and
 * sends the request at once, and onSuccess routes the answer by status code. On a 200 answer,
 * showHelpData runs on the UI thread: it stores the phone, email and SMS values in fields, builds
 * one tappable icon for each non-empty value, then loads the logo, title and body list and sizes
 * the list. Tapping an icon starts a call, email or SMS intent. The call path asks for CALL_PHONE
 * first and retries from onRequestPermissionsResult. A stored message, if any, is shown once per
 * fragment instance on resume.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.CallForHelpDataApi;
import com.rennetra.model.CallForHelpDataApiReponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.List;

import app.adapters.CallConciergeAdapter;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class CallForHelpFragment extends AppRaterFragment {

    /**
     * Set after the active message dialog is shown, so later resumes of the same instance don't
     * show it again. A new fragment instance starts at false.
     */
    private Boolean messageShown = false;

    /**
     * Toolbar title. Starts empty so that onCreate loads it from SecurePrefs, falling back to a
     * string resource.
     */
    private String featureName = "";
    /**
     * Together with the next two fields, these hold the contact values from the last 200 answer.
     * An empty or null value hides its icon. The click listeners, the permission callback and
     * adjustListHeight read them later.
     */
    private String phoneNumber;
    private String emailAddress;
    private String smsNumber;
    private ListView listView;
    private ImageView logoView;
    private TextView titleView;
    /**
     * Row that holds the contact icons. Every use checks it for null first.
     */
    private LinearLayout contactLayout;
    private CallConciergeAdapter adapter;

    /**
     * Request call concierge data from server
     */
    private void requestHelpData() {
        // The dialog stays up until onSuccess or onFailure dismisses it.
        LoadingDialog.show(getActivity());
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        // The id 37 must match the check in onSuccess. An unset user id is sent as an empty
        // string.
        new CallForHelpDataApi(getActivity(), userId).sendRequest(37, this);
    }

    /**
     * Fills contactLayout with one icon for each non-empty contact value and gives the icons equal
     * shares of the row by weight. Fresh icons are created on each call and the row is cleared
     * before they are added, so a second call replaces the icons rather than adding more. If all
     * three values are empty, the row is hidden instead.
     */
    private void buildContactButtons() {
        // Logged on every build, together with the elapsed time since resume taken from
        // AppRaterFragment.
        AnalyticsEvents.logNavigate(getActivity(), "CallForHelp",
                "CallConciergeScreen", "ButtonClick", AppRaterFragment.getResumeElapsedMillis());
        ImageView callView = new ImageView(getActivity());
        ImageView emailView = new ImageView(getActivity());
        ImageView smsView = new ImageView(getActivity());

        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(emailAddress) &&
                TextUtils.isEmpty(smsNumber)) {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
        } else {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.VISIBLE);
            }
            // count is the number of non-empty values, and it becomes the row's weight sum.
            // Example: phone and SMS set, email empty gives count 2 and weight sum 2, so each
            // weight-1 icon gets half of the row.
            int count = 0;
            if (!TextUtils.isEmpty(phoneNumber)) {
                count++;
                callView.setVisibility(View.VISIBLE);
                callView.setImageDrawable(getResources().getDrawable(R.drawable.cfh_call, null));
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvents.logUserAction(getActivity(), "ButtonClick",
                                "Call", "CallConciergeScreen");
                        callNumber(phoneNumber);
                    }
                });
            }
            if (!TextUtils.isEmpty(emailAddress)) {
                count++;
                emailView.setVisibility(View.VISIBLE);
                emailView.setImageDrawable(getResources().getDrawable(R.drawable.cfh_mail, null));
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvents.logUserAction(getActivity(), "ButtonClick",
                                "Call", "CallConciergeScreen");
                        sendEmail(emailAddress);
                    }
                });
            }
            if (!TextUtils.isEmpty(smsNumber)) {
                count++;
                smsView.setVisibility(View.VISIBLE);
                smsView.setImageDrawable(getResources().getDrawable(R.drawable.cfh_text, null));
                smsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvents.logUserAction(getActivity(), "ButtonClick",
                                "Call", "CallConciergeScreen");
                        sendSms(smsNumber);
                    }
                });
            }
            if (contactLayout != null) {
                contactLayout.setWeightSum(count);
                // Clearing first keeps icons from an earlier answer from staying in the row.
                contactLayout.removeAllViews();
                if (count == 0) {
                    contactLayout.setVisibility(View.GONE);
                } else {
                    contactLayout.setVisibility(View.VISIBLE);
                    if (count == 1) {
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            contactLayout.addView(callView);
                            // The layout params are read only after addView, because a newly
                            // created ImageView has none until the LinearLayout gives it default
                            // LinearLayout params. That is also why the cast succeeds.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callView.getLayoutParams();
                            // LayoutParams sizes are raw pixels, so 200 is in pixels and not in
                            // dp.
                            params.height = 200;
                            params.weight = 1.0f;
                            callView.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(emailAddress)) {
                            contactLayout.addView(emailView);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emailView.getLayoutParams();
                            params.height = 200;
                            params.weight = 1.0f;
                            emailView.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(smsNumber)) {
                            contactLayout.addView(smsView);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) smsView.getLayoutParams();
                            params.height = 200;
                            params.weight = 1.0f;
                            smsView.setLayoutParams(params);
                        }
                    } else if (count == 2) {
                        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(emailAddress)) {
                            contactLayout.addView(callView);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callView.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1.0f;
                            callView.setLayoutParams(params);

                            contactLayout.addView(emailView);
                            LinearLayout.LayoutParams emailParams = (LinearLayout.LayoutParams) emailView.getLayoutParams();
                            emailParams.width = 0;
                            emailParams.height = 200;
                            emailParams.weight = 1.0f;
                            emailView.setLayoutParams(emailParams);
                        } else if (!TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(smsNumber)) {
                            contactLayout.addView(emailView);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emailView.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1.0f;
                            emailView.setLayoutParams(params);

                            contactLayout.addView(smsView);
                            LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) smsView.getLayoutParams();
                            smsParams.width = 0;
                            smsParams.height = 200;
                            smsParams.weight = 1.0f;
                            smsView.setLayoutParams(smsParams);
                        } else if (!TextUtils.isEmpty(smsNumber) && !TextUtils.isEmpty(phoneNumber)) {
                            contactLayout.addView(callView);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callView.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1.0f;
                            callView.setLayoutParams(params);

                            contactLayout.addView(smsView);
                            LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) smsView.getLayoutParams();
                            smsParams.width = 0;
                            smsParams.height = 200;
                            smsParams.weight = 1.0f;
                            smsView.setLayoutParams(smsParams);
                        }
                    } else if (count == 3) {
                        contactLayout.addView(callView);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callView.getLayoutParams();
                        params.width = 0;
                        params.height = 200;
                        params.weight = 1.0f;
                        callView.setLayoutParams(params);

                        contactLayout.addView(emailView);
                        LinearLayout.LayoutParams emailParams = (LinearLayout.LayoutParams) emailView.getLayoutParams();
                        emailParams.width = 0;
                        emailParams.height = 200;
                        emailParams.weight = 1.0f;
                        emailView.setLayoutParams(emailParams);

                        contactLayout.addView(smsView);
                        LinearLayout.LayoutParams smsParams = (LinearLayout.LayoutParams) smsView.getLayoutParams();
                        smsParams.width = 0;
                        smsParams.height = 200;
                        smsParams.weight = 1.0f;
                        smsView.setLayoutParams(smsParams);
                    }
                }
            }
        }
    }

    /**
     * Builds the call concierge ui
     *
     * @param data
     */
    private void showHelpData(final CallForHelpDataApiReponseModel data) {
        // Views are changed here, so the work runs on the UI thread. Nothing is done once
        // getActivity() is null.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can detach between posting the runnable and
                // running it.
                if (getActivity() == null) {
                    return;
                }
                // The fields are set before buildContactButtons and adjustListHeight run, because
                // both read them.
                phoneNumber = data.getPhone();
                emailAddress = data.getEmail();
                smsNumber = data.getSms();
                if (contactLayout != null) {
                    buildContactButtons();
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int maxWidth = width / 10;
                String logoUrl = data.getLogoUrl();
                if (!TextUtils.isEmpty(logoUrl)) {
                    // The screen width is inserted as a "w_<width>" path step right after the
                    // "image/upload" segment. If the segment appears more than once, only the
                    // pieces before and after its first occurrence are used.
                    String array[] = logoUrl.split("image/upload");
                    // Without the segment, split returns a one-element array and the URL is loaded
                    // unchanged. Every load goes through AppUtils2.upgradeToHttps.
                    if (array != null && array.length > 1) {
                        try {
                            String prefix = "";
                            String postfix = "";
                            if (array[0] != null) {
                                prefix = array[0];
                            }
                            if (array[1] != null) {
                                postfix = array[1];
                            }
                            // Request the logo scaled to the screen width
                            String url = prefix + "image/upload/w_" + width + "/" + postfix;
                            Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(url)).into(logoView);
                        } catch (Exception e) {
                            Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(logoUrl)).into(logoView);
                        }
                    } else {
                        Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(logoUrl)).into(logoView);
                    }
                }
                String title = data.getTitle();
                // An empty title leaves the text set by the layout.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                List<String> body = data.getBody();
                // The list stays hidden, as onCreateView left it, unless the body has at least one
                // line, because only adjustListHeight makes it visible.
                if (body != null && body.size() > 0) {
                    adapter = new CallConciergeAdapter(body, getActivity());
                    listView.setAdapter(adapter);
                    listView.setDivider(null);
                    adjustListHeight(listView);
                }
            }
        });
    }

    /**
     * Places a voice call
     *
     * @param phone
     */
    private void callNumber(final String phone) {
        // A null number does nothing. The intent is built before the permission check, so without
        // permission it is simply dropped.
        if (phone != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The request uses code 1, and case 1 in onRequestPermissionsResult handles that
                // code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Sends an email
     *
     * @param email
     */
    private void sendEmail(String email) {
        // Opens a plain-text send intent whose only recipient is the given address. No subject or
        // body is set.
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/plain");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(mailIntent);
    }

    /**
     * Sends message to number
     *
     * @param number
     */
    private void sendSms(String number) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // An "sms:" URI opens a messaging app with the number as the recipient.
        smsIntent.setData(Uri.parse("sms:" + number));
        startActivity(smsIntent);
    }

    /**
     * Show dialog with special message
     *
     * @param message
     */
    private void showActiveMessage(String message) {
        // The positive listener takes no action.
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        // Does its work only while the activity exists and isn't finishing. It dismisses the
        // loading dialog and shows the server's error message as a long toast on the UI thread.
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

    @Override
    public void onSuccess(APIBaseClass api, int requestId) {
        // Dismissed first, for any request id and any status.
        LoadingDialog.dismissForActivity(getActivity());
        // Only the request sent by requestHelpData is handled. A null response model ends the
        // handling with no message.
        if (requestId == 37) {
            CallForHelpDataApi dataApi = (CallForHelpDataApi) api;
            if (dataApi.getResponseModel() != null) {
                int code = dataApi.getResponseModel().getStatus_code();
                // 402 goes to AppUtils2.resetRaterAndOpenUpdatePin. Any status other than 200 or
                // 402 shows a generic short toast.
                if (code == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                } else if (code == 200) {
                    showHelpData(dataApi.getResponseModel());
                } else {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field starts empty, so every new instance reads the stored name here.
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_call_for_help, container, false);
        listView = v.findViewById(R.id.lv_call_for_help_desc);
        listView.setVisibility(View.GONE);
        // The header is inflated with the list as its parent so it gets matching layout params,
        // but it is not attached. It is then added as a header that can't be selected and has no
        // data.
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.header_call_concierge, listView, false);
        listView.addHeaderView(headerView, null, false);
        logoView = v.findViewById(R.id.iv_captivated_logo);
        titleView = v.findViewById(R.id.tv_call_concierge_title);
        contactLayout = v.findViewById(R.id.ll_connectbtn);
        // The request is sent on every onCreateView, so recreating the view, for example when
        // coming back from the back stack, fetches the data again.
        requestHelpData();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in callNumber. When granted, the call is retried with the
        // current phoneNumber.
        switch (requestCode) {
            case 1: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(phoneNumber);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        String message = SecurePrefs.getInstance().getString("call_for_help_active_message", "");
        // Shows a non-empty stored message at most once per instance.
        if (!TextUtils.isEmpty(message) && !messageShown) {
            showActiveMessage(message);
            messageShown = true;
        }
    }

    /**
     * Sizes the list so the contact buttons stay visible below it
     *
     * @param listView
     */
    public void adjustListHeight(ListView listView) {
        // Once a header has been added, getAdapter returns the header-wrapping adapter, so the
        // header row is counted and measured along with the body rows.
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is measured without size limits, so totalHeight is the sum of the rows'
            // natural heights in pixels.
            view = listAdapter.getView(i, null, listView);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            totalHeight += view.getMeasuredHeight();
        }
        int dividerHeight = listView.getDividerHeight() + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no contact values, the list fills its parent and the empty contact row is hidden.
        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(emailAddress) &&
                TextUtils.isEmpty(smsNumber)) {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            if (contactLayout != null) {
                contactLayout.setVisibility(View.VISIBLE);
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                // The taller the content, the fewer action bar heights are taken off the screen
                // height. Example: screen height 2000, action bar 150 and totalHeight 900 falls in
                // the under-1200 band, so the height is 2000 - (150*4 + 30) = 1370.
                if (totalHeight < 800) {
                    params.height = height - (AppUtils2.getActionBarHeight(getActivity()) * 6 + 30);
                } else if (totalHeight < 1200) {
                    params.height = height - (AppUtils2.getActionBarHeight(getActivity()) * 4 + 30);
                } else {
                    params.height = height - (AppUtils2.getActionBarHeight(getActivity()) * 2 + 30);
                }
            } catch (Exception e) {
                // The failure is recorded in Crashlytics, and params keep their previous height,
                // which is still applied below.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        // The list is shown only after it has been sized, so it doesn't appear first at the wrong
        // height.
        this.listView.setVisibility(View.VISIBLE);
    }
}
