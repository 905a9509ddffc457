/*
 * Handles the user's response to the ID card step of a bubble showcase tour. Skipping the step and
 * tapping its target both clear the static IdCardFragment.tourPending flag, store a per-user
 * "seen" flag in SecurePrefs, log an analytics event and call the host fragment's
 * checkAndShowTour. A tap on the target also pushes a new DynamicIdCardFragment onto the back
 * stack. Show and hide events do nothing.
 */
package app.fragments;

import com.rennetra.activity.BaseActivity;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;
import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

class AppTourListener implements TourActionListener {

    final IdCardFragment.TourHost host;

    AppTourListener(IdCardFragment.TourHost host) {
        this.host = host;
    }

    @Override
    public void onShown(BubbleShowcase showcase) {

    }

    @Override
    public void onHidden(BubbleShowcase showcase) {
    }

    @Override
    public void onSkip(BubbleShowcase showcase) {
        IdCardFragment.tourPending = false;
        // The key is the stored user id followed by a fixed suffix, so each user gets a separate
        // flag. With no stored id the key is just the suffix.
        String tag = SecurePrefs.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AnalyticsEvents.logUserActionWithScreen(host.fragment.getActivity(), "AppTour",
                "Skip_Click_your_id_card_show",
                "your_id_card_show", "your_id_card_show");
        SecurePrefs.getInstance().putBoolean(tag, true);
        host.fragment.checkAndShowTour();
    }

    @Override
    public void onTargetClick(BubbleShowcase showcase) {
        IdCardFragment.tourPending = false;
        String tag = SecurePrefs.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        SecurePrefs.getInstance().putBoolean(tag, true);
        AnalyticsEvents.logUserActionWithScreen(host.fragment.getActivity(), "AppTour",
                "Tile_Click_your_id_card_show",
                "your_id_card_show", "your_id_card_show");
        host.fragment.checkAndShowTour();
        // The new fragment is kept in the static BaseActivity.currentFragment before navigating.
        // The cast requires the host activity to be a BaseActivity.
        BaseActivity.currentFragment = new DynamicIdCardFragment();
        ((BaseActivity) host.fragment.getActivity()).navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions",
                BaseActivity.currentFragment, true);
    }
}
