package app.fragments;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

import x9.i_2;

/**
 * Callbacks for one app-tour step. Both handled callbacks mark the tile's tour as seen under
 * "<USER_ID>LANDING_<feature_key>" and log the click.
 */
class AppTourActionListener implements x9.l_2 {
    final DashboardFragment.TourStepTask owner;

    AppTourActionListener(DashboardFragment.TourStepTask owner) {
        this.owner = owner;
    }

    @Override
    public void c(i_2 showcase) {
        String id = SecurePrefs.getInstance().getString("USER_ID", "");
        String NAME_SCROLL_TILE = id + "LANDING_" +owner.feature.getFeature_key();
        SecurePrefs.getInstance().putBoolean(NAME_SCROLL_TILE, true);

        AnalyticsEvents.logUserActionWithScreen(owner.outer.getActivity(), "AppTour", "Skip_Click_" + owner.feature.getFeature_key(),
                "dashboard", "dashboard");

        // Boxed so that a List removes this step's value, not the element at that position.
        owner.outer.pendingTourSteps.remove(Integer.valueOf(owner.index));
        owner.outer.showNextTourStep();

    }

    @Override
    public void d(i_2 showcase) {
        String id = SecurePrefs.getInstance().getString("USER_ID", "");
        String NAME_SCROLL_TILE = id + "LANDING_" +owner.feature.getFeature_key();
        SecurePrefs.getInstance().putBoolean(NAME_SCROLL_TILE, true);
        AnalyticsEvents.logUserActionWithScreen(owner.outer.getActivity(), "AppTour", "Tile_Click_" +owner.feature.getFeature_key(),
                "dashboard", "dashboard");
        // Opens the feature instead of advancing to the next tour step.
        owner.outer.openFeature(owner.index, owner.feature);

    }

    @Override
    public void a(i_2 showcase) {

    }

    @Override
    public void b(i_2 showcase) {

    }
}
