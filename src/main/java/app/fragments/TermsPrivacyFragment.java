/*
 * Shows the terms of use and the privacy policy as two swipeable tabs, with a loading dialog that
 * appears when the view is built and is dismissed by a timer two seconds after each resume.
 * onCreate settles the toolbar title from SecurePrefs, onCreateView inflates the layout and sets
 * the activity toolbar text before setupViews links the pager to the tab strip, and onResume
 * restyles the toolbar, starts the timer and shows any stored notice. API failures dismiss the
 * dialog and toast the response's error message.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.util.SlidingTabLayout;
import com.tarento.android.bean.ConnectionResponse;

import java.util.Timer;
import java.util.TimerTask;

import app.adapters.TermsPagerAdapter;
import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class TermsPrivacyFragment extends AppRaterFragment {

    /**
     * The adapter is built with a page count of 2, so this array must keep exactly two titles to
     * match it.
     */
    private String[] tabTitles = {"Terms of Use", "Privacy Policy"};
    private TermsPagerAdapter termsAdapter;
    private ViewPager pager;
    private SlidingTabLayout slidingTabs;
    private ActionBar actionBar;
    /**
     * Stays empty until onCreate fills it; the isEmpty check there keeps a title that is already
     * set.
     */
    private String title = "";

    /**
     * setViewPager is called last, after the pager already has its adapter.
     */
    private void setupViews(View rootView) {
        pager = rootView.findViewById(R.id.pager);
        // Casts the host to BaseActivity, so hosting this fragment in any other activity type
        // throws ClassCastException.
        actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        termsAdapter = new TermsPagerAdapter(this.getActivity(), 2, tabTitles, getChildFragmentManager());
        pager.setAdapter(termsAdapter);
        actionBar.setDisplayHomeAsUpEnabled(false);
        slidingTabs = rootView.findViewById(R.id.slider);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.button_bg_color));
        slidingTabs.setViewPager(pager);
    }

    private void updateToolbar() {
        applyToolbarStyle(title, false, false, false, false, true, ContextCompat.getDrawable(requireActivity(), R.color.lighter_grey));
    }

    /**
     * The positive listener does nothing, so the dialog only informs and closes.
     */
    private void showActiveMessage(final String activeMessage) {
        Dialogs.showConfirm(getActivity(), activeMessage, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
            }
        });
    }

    @Override
    public void onFailure(final APIBaseClass api, ConnectionResponse response) {
        super.onFailure(api, response);

        // Skips all UI work when the fragment is detached or the activity is finishing; the toast
        // is posted with runOnUiThread so it runs on the main thread whichever thread delivers the
        // failure.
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
     * Success needs no handling here.
     */
    @Override
    public void onSuccess(APIBaseClass api, int statusCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the app_name_in_dialog string when the feature_name key is absent.
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Dismissed either by the timer started in onResume or by onFailure.
        LoadingDialog.show(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_terms_and_privacy, container,
                false);
        // The title goes on the host activity's toolbar, so the host layout must contain
        // topToolBar with a toolbar_titleTv child.
        View extToolbarView = getActivity().findViewById(R.id.topToolBar);
        TextView titleTv = extToolbarView.findViewById(R.id.toolbar_titleTv);
        titleTv.setText(R.string.terms_privacy);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
        // A fresh Timer is made on every resume; its task dismisses the dialog after 2000 ms and
        // then cancels the timer so its thread ends.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 2000);
        // The empty default means no dialog when the key is missing; a stored message is shown
        // again on every resume.
        final String activeMessage = SecurePrefs.getInstance().getString("terms_and_privacy_active_message", "");
        if (!TextUtils.isEmpty(activeMessage)){
            showActiveMessage(activeMessage);
        }
    }
}
