/*
 * Opens a mail chooser addressed to the stored contact address as soon as the view is created. A
 * loading dialog is shown first and sendEmail dismisses it once the chooser is launched or fails.
 * onCreate resolves the toolbar title before onResume applies it, and onResume also shows any
 * stored active message in a confirm dialog. Network failures dismiss the loader and show the
 * response's error message in a toast on the UI thread.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.dialog.CustomDialog;

import app.util.AnalyticsEvents;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class ContactUsFragment extends AppRaterFragment {
    /**
     * Toolbar title; it starts empty so that onCreate fills it from preferences, falling back to
     * the app-name string.
     */
    private String featureName = "";

    private void sendEmail() {
        // Logs the navigation with the time value AppRaterFragment.getResumeElapsedMillis returns,
        // before the mail intent is built.
        AnalyticsEvents.logNavigate(getActivity(), "ContactUsScreen", "ContactUsScreen", "ContactUs", AppRaterFragment.getResumeElapsedMillis());

        // "message/rfc822" limits the chooser to mail handlers, and EXTRA_EMAIL must be a String
        // array. The recipient is the contact address the version check stored, falling back to the bundled resource.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{SecurePrefs.getInstance().getString("contact_us_reference_url", getResources().getString(R.string.contact_us_url))});
        // If no activity can take the intent, the exception is recorded to Crashlytics and the
        // user gets a toast instead of a crash.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.sending_mail)));
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(getActivity(), R.string.no_email_clients, Toast.LENGTH_SHORT).show();
        }
        // Runs on both paths, pairing with the LoadingDialog.show call in onCreateView so the
        // loader never stays up.
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // The loader must be shown before sendEmail, which dismisses it; the inflated layout stays
        // behind the chooser.
        LoadingDialog.show(getActivity());
        sendEmail();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an empty title is replaced, so a value already set on this instance is kept.
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    private void setupToolbar() {
        applyToolbarStyle(featureName, true,
                true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onSuccess(APIBaseClass apiBase, int rId) {
    }

    @Override
    public void onFailure(APIBaseClass apiBase, final ConnectionResponse response) {
        super.onFailure(apiBase, response);
        // Skips all UI work when the fragment is detached or its activity is finishing.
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
        setupToolbar();
        // An empty default means no message is stored, and then no dialog appears.
        String message = SecurePrefs.getInstance().getString("contact_us_active_message", "");
        if (!TextUtils.isEmpty(message)) {
            showActiveMessage(message);
        }
    }

    private void showActiveMessage(String message) {
        // The positive listener does nothing, so the dialog only needs to be acknowledged.
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }
}
