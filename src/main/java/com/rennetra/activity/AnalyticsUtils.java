/*
 * Handles skip and click on the tour bubble for one side-menu item, using the activity, item and
 * position held by its host. Both actions store a per-user "landing" flag for the item's feature
 * key and log an AppTour event. A skip drops the position from cacheMap, then either shows the
 * next pending bubble or, once cacheMap is empty, stores the end-of-tour flags and asks the
 * activity to check for tours again. A click hands the item to onItemClick.
 */
package com.rennetra.activity;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

class AnalyticsUtils implements TourActionListener {
    final BaseActivity.AppTourSideMenuHost host;

    AnalyticsUtils(BaseActivity.AppTourSideMenuHost host) {
        this.host = host;
    }
    @Override
    public void onShown(BubbleShowcase bubbleShowcase) {

    }

    @Override
    public void onSkip(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        // The key joins the stored user id, "LANDING_" and the feature key, so user id "u7" with
        // key "Orders" gives "u7LANDING_Orders".
        SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + host.item.getmFeatureKey(), true);
        AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_" + host.item.getmFeatureKey(), "SideMenu",  "SideMenu");
        // Boxing the position selects remove(Object), so the position is matched as a value and
        // never read as an index.
        host.activity.cacheMap.remove(Integer.valueOf(host.position));
        host.activity.tourActive = false;
        if (host.activity.cacheMap.size() == 0) {
            String APP_TOUR_INFO = userId + "APP_TOUR_INFO";
            String SIDE_MENU_APP_TOUR_SHOWN = userId + "SIDE_MENU_APP_TOUR_SHOWN";
            String BOTTOM_BAR_APP_TOUR_SHOWN = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
            SecurePrefs.getInstance().putBoolean(APP_TOUR_INFO, false);
            SecurePrefs.getInstance().putBoolean(SIDE_MENU_APP_TOUR_SHOWN, true);
            SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
            host.activity.showAppTourIfNeeded();
            host.activity.checkAppTour();
        }
        // This is a second check rather than an else, so if the calls above put entries back into
        // cacheMap, showNextTour still runs.
        if (host.activity.cacheMap.size() > 0) {
            host.activity.showNextTour();
        }
    }

    @Override
    public void onTargetClick(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + host.item.getmFeatureKey(), true);
        AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Tile_Click_" + host.item.getmFeatureKey(),"SideMenu", "SideMenu");
        host.activity.onItemClick(host.position, host.item);
        // The tour stays marked active only while cacheMap still has entries after the click is
        // handled.
        host.activity.tourActive = host.activity.cacheMap.size() > 0;
        if (host.activity.cacheMap.size() == 0) {
            host.activity.showAppTourIfNeeded();
        }
    }

    @Override
    public void onHidden(BubbleShowcase bubbleShowcase) {

    }
}
