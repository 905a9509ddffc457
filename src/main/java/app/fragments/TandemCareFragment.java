/*
 * Shows an info screen with two actions: one button asks the hosting BaseActivity to dial a number
 * from string resources, the other logs an analytics action and starts a plain-text send intent
 * addressed to an email resource. It sends no requests of its own, so onSuccess is empty, and
 * onFailure only dismisses the loading dialog and toasts the error while an activity is attached.
 * The toolbar is styled with a title resource on each resume, so it is restored whenever the
 * screen returns.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.util.AnalyticsEvents;
import app.util.LoadingDialog;

import androidx.core.content.ContextCompat;

public class TandemCareFragment extends AppRaterFragment {

    // Starts a send intent addressed to the specified email address
    private void sendEmail(String emailAddress) {
        // Logged before the intent starts, with fixed category and label strings.
        AnalyticsEvents.logUserAction(getActivity(), "email", "Email", "save_dollar");

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // A text/plain type lets any app that accepts plain-text sends offer itself, not only mail
        // apps.
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes a String array, so the single address is wrapped; no subject or body
        // is set.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

        startActivity(emailIntent);
    }

    @Override
    public void onSuccess(APIBaseClass api, int apiCode) {
        // No action required for this fragment.
    }

    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response) {
        super.onFailure(api, response);

        // Nothing is shown once the fragment is detached or its activity is finishing.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tandem_care_layout, container, false);

        // Phone button
        View phoneBtn = view.findViewById(R.id.phone_btn_tandem);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same save_dollar tag used in sendEmail's logging is passed as the screen
                // name for the dial action.
                String phoneNumber = getString(R.string.tele_number_tandem_care);
                ((BaseActivity) getActivity()).dialPhoneNumber(phoneNumber, "save_dollar");
            }
        });

        // Email button
        View emailBtn = view.findViewById(R.id.email_btn);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailId = getString(R.string.email_id_tandem_care);
                sendEmail(emailId);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getString(R.string.tandem_care_activity_name);
        applyToolbarStyle(title, true, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }
}
