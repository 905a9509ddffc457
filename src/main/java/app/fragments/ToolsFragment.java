/*
 * Shows a menu with two buttons. Each button logs an analytics action and pushes a new fragment
 * onto the activity's back stack: one opens TandemCareFragment, the other BestDoctorsFragment.
 * onCreate reads the toolbar title from a stored feature name, and it is applied on every resume.
 * A failed API call dismisses the loading dialog and shows the error message as a toast.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import app.util.AnalyticsEvents;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class ToolsFragment extends AppRaterFragment {

    /**
     * Starts empty so that onCreate loads it from SecurePrefs, falling back to a string resource.
     */
    private String featureName = "";

    /**
     * Set up dynamic toolbar
     */
    private void setupToolbar() {
        Drawable toolbarBackground = ContextCompat.getDrawable(getActivity(), R.color.lighter_grey);
        applyToolbarStyle(featureName, true, true, true, false,
                false, toolbarBackground);
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        super.onFailure(api, response);
        // Does its work only while the activity exists and isn't finishing. The toast is shown on
        // the UI thread.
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

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tools_layout, container, false);
        v.findViewById(R.id.tandem_care_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons use the same "save_dollar" navigation tag. The cast requires the
                // host activity to be a BaseActivity.
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", getString(R.string.save_money), "save_dollar");
                TandemCareFragment fragment = new TandemCareFragment();
                ((BaseActivity) getActivity()).navigateToFragmentWithStack("save_dollar", "InScreenUIOptions",
                        fragment, true);
            }
        });
        v.findViewById(R.id.best_doc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", getString(R.string.second_opinions), "save_dollar");
                BestDoctorsFragment bestDoctorsFragment = new BestDoctorsFragment();
                ((BaseActivity) getActivity()).navigateToFragmentWithStack("save_dollar", "InScreenUIOptions",
                        bestDoctorsFragment, true);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }
}
