/*
 * Reacts to skip and click on one side-menu item's tour bubble, reading the activity, item and
 * position from its host. Each action stores a per-user "landing" flag built from the item's
 * feature key and logs an AppTour event. A skip removes the position from cacheMap and shows the
 * next pending bubble, or, once cacheMap is empty, stores the end-of-tour flags and checks for
 * tours again. A click forwards the item to onItemClick.
 */
package com.rennetra.activity;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

class SideMenuTourListener implements TourActionListener {
    final BaseActivity.AppTourSideMenuHost host;

    SideMenuTourListener(BaseActivity.AppTourSideMenuHost host) {
        this.host = host;
    }
    @Override
    public void onShown(BubbleShowcase bubbleShowcase) {

    }

    @Override
    public void onSkip(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + host.item.getmFeatureKey(), true);
        AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_" + host.item.getmFeatureKey(), "SideMenu",  "SideMenu");
        // The boxed Integer makes remove take the position as an object to match, not as an index.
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
        // A separate check rather than an else, so entries put back by the calls above still lead
        // to showNextTour.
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
        // The tour counts as active only while cacheMap still holds entries after the click.
        host.activity.tourActive = host.activity.cacheMap.size() > 0;
        if (host.activity.cacheMap.size() == 0) {
            host.activity.showAppTourIfNeeded();
        }
    }

    @Override
    public void onHidden(BubbleShowcase bubbleShowcase) {

    }
}
