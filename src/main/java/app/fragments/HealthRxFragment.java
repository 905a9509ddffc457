/*
 * Shows a screen with two image buttons. Each button opens CaptivatedHealthFragment on the back
 * stack and passes, in its arguments, the name of a stored preference key ("rx_90days_trial_url"
 * or "rx_shop_locally_url"). A tap only logs an analytics event when that preference is empty. The
 * toolbar title comes from the "feature_name" preference, which is read in onCreate and applied on
 * each resume. A stored active message is also shown once as a dialog, and network failures
 * dismiss the loading dialog and show the error as a toast.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.dialog.CustomDialog;

import app.util.AnalyticsEvents;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

public class HealthRxFragment extends AppRaterFragment
{
    /**
     * Starts empty so onCreate fills it from preferences, falling back to the app name string when
     * "feature_name" is not stored.
     */
    private String featureName = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_captivated_health_rx, container, false);
        ImageView shop90Days = rootView.findViewById(R.id.iv_shop_90_days);
        ImageView shopLocally = rootView.findViewById(R.id.iv_shop_locally);

        shop90Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, including taps that go nowhere because no URL
                // is stored.
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "90DaySupply", "HealthRx");
                if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString("rx_90days_trial_url", ""))) {
                    Bundle bundle = new Bundle();
                    // The value passed is the preference key's name, not the URL itself.
                    bundle.putString("is_shop_90_or_shop_locally", "rx_90days_trial_url");
                    Fragment captivatedHealthFragment = new CaptivatedHealthFragment();
                    captivatedHealthFragment.setArguments(bundle);
                    ((BaseActivity) getActivity()).navigateToFragmentWithStack("rx", "InScreenUIOptions", captivatedHealthFragment, true);
                }
            }
        });

        shopLocally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "ShopLocally", "HealthRx");
                // Mirrors the 90-day button but names the shop-locally key, so both buttons share
                // one destination fragment and differ only in this argument.
                if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString("rx_shop_locally_url", ""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("is_shop_90_or_shop_locally", "rx_shop_locally_url");
                    Fragment captivatedHealthFragment = new CaptivatedHealthFragment();
                    captivatedHealthFragment.setArguments(bundle);
                    ((BaseActivity) getActivity()).navigateToFragmentWithStack("rx", "InScreenUIOptions", captivatedHealthFragment, true);

                }
            }
        });
        return rootView;
    }
    /**
     * A confirm dialog with a no-op positive listener, used only to display the text.
     */
    private void showRxMessage(String message)
    {
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() { }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName))
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response)
    {
        super.onFailure(api, response);
        // Returns early when the fragment is detached or its activity is closing, so nothing is
        // dismissed or shown on a dead activity.
        if (getActivity() == null || getActivity().isFinishing()) { return; }
        LoadingDialog.dismissForActivity(getActivity());
        // Posted with runOnUiThread so the toast is created on the main thread whatever thread
        // delivered the failure.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This screen starts no request of its own, so a success has nothing to handle.
     */
    @Override
    public void onSuccess(APIBaseClass api, int requestCode)
    {
    }

    @Override
    public void onResume() {
        super.onResume();


        applyToolbarStyle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        String rxActiveMsg = SecurePrefs.getInstance().getString("rx_active_message", "");

        // The shown flag is stored before the dialog opens, so later resumes skip the message
        // until something clears "rx_is_dialog_shown".
        if (!TextUtils.isEmpty(rxActiveMsg) && !SecurePrefs.getInstance().getBoolean("rx_is_dialog_shown", Boolean.FALSE)) {
            SecurePrefs.getInstance().putBoolean("rx_is_dialog_shown", true);
            showRxMessage(rxActiveMsg);
        }
    }



}
