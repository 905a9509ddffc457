/*
 * Handles the user's actions on one dashboard app-tour bubble, using the step task that owns it.
 * Skip and target taps both mark the step's feature as seen: each stores true under user id +
 * "LANDING_" + feature key and logs an analytics event. A skip then removes the step and shows the
 * next tour, while a target tap passes the step's index and feature to onTourStepDone. Show and
 * hide events are ignored.
 */
package app.fragments;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

class AppTourActionListener implements TourActionListener {
    final DashboardFragment.TourStepTask owner;

    AppTourActionListener(DashboardFragment.TourStepTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSkip(BubbleShowcase showcase) {
        String id = SecurePrefs.getInstance().getString("USER_ID", "");
        // Example: with user id "u1" and feature key "steps" the key is "u1LANDING_steps".
        String landingKey = id + "LANDING_" +owner.feature.getFeature_key();
        SecurePrefs.getInstance().putBoolean(landingKey, true);

        AnalyticsEvents.logUserActionWithScreen(owner.outer.getActivity(), "AppTour", "Skip_Click_" + owner.feature.getFeature_key(),
                "dashboard", "dashboard");

        // Integer.valueOf makes this remove the element equal to index rather than the element at
        // position index.
        owner.outer.tourSteps.remove(Integer.valueOf(owner.index));
        owner.outer.showNextTour();

    }

    @Override
    public void onTargetClick(BubbleShowcase showcase) {
        String id = SecurePrefs.getInstance().getString("USER_ID", "");
        String landingKey = id + "LANDING_" +owner.feature.getFeature_key();
        SecurePrefs.getInstance().putBoolean(landingKey, true);
        AnalyticsEvents.logUserActionWithScreen(owner.outer.getActivity(), "AppTour", "Tile_Click_" +owner.feature.getFeature_key(),
                "dashboard", "dashboard");
        owner.outer.onTourStepDone(owner.index, owner.feature);

    }

    @Override
    public void onShown(BubbleShowcase showcase) {

    }

    @Override
    public void onHidden(BubbleShowcase showcase) {

    }
}
