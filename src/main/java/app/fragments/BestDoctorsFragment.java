/*
 * Inflates a static info screen, sets the toolbar title through the hosting BaseActivity and wires
 * its one button to log a "Phone" analytics action and then dial a number read from string
 * resources. The toolbar style is applied in onResume rather than at creation, so it is applied
 * again each time the screen comes back to the front. A failure callback dismisses the activity's
 * loading dialog and shows the response's error message as a long toast.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.util.AnalyticsEvents;
import app.util.LoadingDialog;

import androidx.core.content.ContextCompat;

/**
 * Static info screen with a single call button. It sends no requests, so onSuccess does
 * nothing.
 */
public class BestDoctorsFragment extends AppRaterFragment {

    private Button phoneButton;

    @Override
    public void onSuccess(APIBaseClass api, int apiCode) {}

    private void configureToolbar() {
        applyToolbarStyleAlt(true, true, true,
                false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response) {
        super.onFailure(api, response);
        // getActivity() is null once the fragment is detached, so nothing is shown then or while
        // the activity is finishing.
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
        View view = inflater.inflate(R.layout.fragment_best_doctors_layout, container, false);

        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.best_doctors_activity_name));

        phoneButton = view.findViewById(R.id.phone_btn_best);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is logged, so the analytics entry follows whatever
                // text the layout gives it.
                AnalyticsEvents.logUserAction(
                        getActivity(),
                        "Phone",
                        phoneButton.getText().toString(),
                        "BestDoctorsScreen"
                );
                String phoneNumber = getString(R.string.tele_number_best_doctors);
                ((BaseActivity) getActivity()).dialPhoneNumber(phoneNumber, "BestDoctorsScreen");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        configureToolbar();
    }
}
