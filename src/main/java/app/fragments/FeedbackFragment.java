/*
 * Feedback form. bindViews wires the character counter, clears field errors as the user types and
 * hooks up the save button. onClick hides the keyboard, records app-rater preferences, rejects
 * blank text and submits the rest as AppFeedbackApi request 58. onSuccess shows the server message
 * only for status 200 and then opens a new DashboardFragment on the back stack. onResume sets the
 * toolbar and hides the bottom bar, and onPause clears the field error. The view fields are set in
 * bindViews during onCreateView and read by the listener callbacks.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AppFeedbackApi;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.util.AnalyticsEvents;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class FeedbackFragment extends AppRaterFragment implements View.OnClickListener {
    private TextView charCountText;
    private EditText feedbackInput;
    private TextView saveButton;
    /**
     * Starts as "Feedback", so setupTitleBar falls back to the feature_name preference only if
     * this becomes empty.
     */
    private String title = "Feedback";

    /**
     * Request code 58 must match the check in onSuccess. The text is trimmed before it is sent.
     */
    private void submitFeedback() {
        (new AppFeedbackApi(getActivity(), this.feedbackInput.getText().toString().trim())).sendRequest(58, this);
    }

    /**
     * Logs the navigation event, clears the feature_name preference that screens read for their
     * toolbar title, and pushes a new DashboardFragment onto the back stack. screenName is used
     * only in the analytics event.
     */
    private void openFeedbackScreen(String screenName) {
        AnalyticsEvents.logNavigate(getActivity(), "dashboard", "Profile", screenName, ScreenTimerActivity.getIdleDuration());
        SecurePrefs.getInstance().putString("feature_name", "");
        DashboardFragment fragment = new DashboardFragment();
        ((BaseActivity) getActivity()).showFragmentWithBackStack("Feedback", "dashboard", "Feedback", fragment);
    }

    private void setupTitleBar() {
        if (TextUtils.isEmpty(this.title))
            this.title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        // The bottom bar is hidden on every resume while this form is shown.
        applyToolbarStyle(this.title, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        ((BaseActivity) getActivity()).setBottomNavVisible(false);
    }

    public void clearFieldError() {
        // If the fragment is detached, getActivity() returns null. The exception that follows is
        // caught and recorded to Crashlytics instead of crashing onPause.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FeedbackFragment.this.feedbackInput != null) {
                        FeedbackFragment.this.feedbackInput.setError(null);
                        FeedbackFragment.this.feedbackInput.clearFocus();
                    }
                }
            });
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (view != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void bindViews(View view) {
        this.charCountText = view.findViewById(R.id.count_text);
        // The counter starts from a string resource and is updated only as the text changes.
        this.charCountText.setText(getActivity().getResources().getString(R.string._0_500));
        this.feedbackInput = view.findViewById(R.id.feedback_value);
        this.feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                FeedbackFragment.this.feedbackInput.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    FeedbackFragment.this.feedbackInput.setError(null);
                    // beforeTextChanged shows the old length and onTextChanged the new one, so the
                    // counter ends on the new length. For example, typing one character into "abc"
                    // shows 3/500 and then 4/500.
                    FeedbackFragment.this.charCountText.setText(FeedbackFragment.this.feedbackInput.getText().length() + "/500");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    FeedbackFragment.this.feedbackInput.setError(null);
                    FeedbackFragment.this.charCountText.setText(FeedbackFragment.this.feedbackInput.getText().length() + "/500");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        });
        this.saveButton = view.findViewById(R.id.save_btn);
        this.saveButton.setOnClickListener(this);
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        super.onFailure(api, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FeedbackFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(final APIBaseClass api, int requestCode) {
        LoadingDialog.dismiss();
        // Only request 58 with a parsed model and an attached activity goes on. Any other result
        // only dismisses the loader.
        if (requestCode == 58 && ((AppFeedbackApi) api).getFeedbackModel() != null && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any status other than 200 leaves the form as it is, with no message.
                    if (((AppFeedbackApi) api).getFeedbackModel().getStatus_code() == 200) {
                        Toast.makeText(FeedbackFragment.this.getActivity(), ((AppFeedbackApi) api).getFeedbackModel().getMessage(), Toast.LENGTH_SHORT).show();
                        FeedbackFragment.this.openFeedbackScreen("Feedback");
                    }
                }
            });
    }

    @Override
    public void onClick(View view) {
        hideKeyboard();
        if (view.getId() == R.id.save_btn) {
            // The last-shown time is written on every save tap, even when validation then fails.
            SecurePrefs.getInstance().putLong("App_Rater_Last_Shown", System.currentTimeMillis());
            AnalyticsEvents.logUserActionWithScreen(getActivity(), "ButtonClick", "Submit", "Feedback", "Feedback");
            // Text is trimmed before the check, so whitespace-only input such as "   " shows the
            // field error and takes focus instead of being sent.
            if (this.feedbackInput != null && !TextUtils.isEmpty(this.feedbackInput.getText().toString().trim())) {
                // The captured flag is set before the request is sent, so it stays true even if
                // submission fails.
                SecurePrefs.getInstance().putBoolean("App_Rater_Feedback_Captured", true);
                this.feedbackInput.clearFocus();
                submitFeedback();
            } else if (this.feedbackInput != null) {
                this.feedbackInput.setError("Feedback Field cannot be empty!");
                this.feedbackInput.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any error and focus so they do not remain when the user comes back.
        clearFieldError();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupTitleBar();
    }
}
