/*
 * Handles skip and click on one bottom-bar tour bubble or on the menu-icon bubble, telling them
 * apart by comparing the host's tourKey with "SideMenu" while ignoring case. For a bottom-bar key,
 * a skip or click marks that key's per-user "landing" flag, logs an AppTour event and removes the
 * key from the activity's fragmentTags, and BOTTOM_BAR_APP_TOUR_SHOWN is set once no tags remain.
 * A skip then shows the next bottom-bar bubble or starts the side-menu tour. A click passes the
 * host's position to handleBottomBarItem.
 */
package com.rennetra.activity;

import androidx.core.view.GravityCompat;
import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

class BottomBarTourListener implements TourActionListener {
    final BaseActivity.AppTourBottomBarHost host;

    BottomBarTourListener(BaseActivity.AppTourBottomBarHost host) {
        this.host = host;
    }
    @Override
    public void onShown(BubbleShowcase bubbleShowcase) {

    }

    @Override
    public void onSkip(BubbleShowcase bubbleShowcase) {

        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String BOTTOM_BAR_APP_TOUR_SHOWN = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";

        // Example: with tags "Home" and "Offers", skipping "Home" leaves one tag and shows the
        // next bottom-bar bubble. Skipping "Offers" then leaves none, so the shown flag is set and
        // the side-menu tour starts.
        if (!host.tourKey.equalsIgnoreCase("SideMenu")) {
            if (host.activity.fragmentTags.size() > 0) {
                SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + (host.tourKey), true);
                AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_" + host.tourKey,"BottomBar", "BottomBar");
                host.activity.fragmentTags.remove(host.tourKey);
                if (host.activity.fragmentTags.size() > 0) {
                    host.activity.showBottomBarAppTour();
                } else {
                    SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
                    host.activity.showSideMenuAppTour();
                }
            } else {
                // With no tags left, nothing is removed or logged here; the bottom bar is marked
                // done and the side-menu tour starts.
                SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
                host.activity.showSideMenuAppTour();
            }
        } else {
            // Skipping the menu icon only records its showcase flag and logs the skip; this path
            // starts no further tour step.
            String isShowCase = userId + "isShowcase_SideMenu";
            SecurePrefs.getInstance().putBoolean(isShowCase, true);
            AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_Menu_icon","SideMenu", "SideMenu");
        }
    }

    @Override
    public void onTargetClick(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        if (host.tourKey.equalsIgnoreCase("SideMenu")) {
            String isShowCase = userId + "isShowcase_SideMenu";
            SecurePrefs.getInstance().putBoolean(isShowCase, true);
            host.activity.drawerLayout.openDrawer(GravityCompat.START);
            host.activity.showNextTour();
            AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Tile_Click_Menu_icon","SideMenu", "SideMenu");
        } else if (host.activity.fragmentTags.size() == 0) {
            String BOTTOM_BAR_APP_TOUR_SHOWN = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
            SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
            host.activity.showSideMenuAppTour();
        }
        else {
            SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + (host.tourKey), true);
            host.activity.fragmentTags.remove(host.tourKey);
            // Unlike onSkip, removing the last tag here only sets the shown flag. The side-menu
            // tour is not started on this path; the click goes to handleBottomBarItem instead.
            if (host.activity.fragmentTags.size() == 0) {
                String BOTTOM_BAR_APP_TOUR_SHOWN = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
                SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
            }
            AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Tile_Click_" + host.tourKey,"BottomBar", "BottomBar");
            host.activity.handleBottomBarItem(host.position);
        }
    }

    @Override
    public void onHidden(BubbleShowcase bubbleShowcase) {

    }
}
