/*
 * Handles skip and click on a bottom-bar tour bubble or the menu-icon bubble, choosing the path by
 * whether the host's tourKey equals "SideMenu", ignoring case. A bottom-bar skip or click marks
 * the key's per-user "landing" flag, logs an AppTour event and removes the key from the activity's
 * fragmentTags. BOTTOM_BAR_APP_TOUR_SHOWN is set once that collection is empty. A skip then shows
 * the next bottom-bar bubble or, with no tags left, the side-menu tour. A click passes the host's
 * position to handleBottomBarItem.
 */
package com.rennetra.activity;

import androidx.core.view.GravityCompat;
import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

/**
 * Bottom-bar and menu-icon bubble handler. The bottom-bar click path writes fewer flags than
 * BottomBarTourListener.
 */
class BottomBarTourListenerAlt implements TourActionListener {
    /**
     * The host supplies the activity, tour key and bottom-bar position that the skip and click
     * callbacks read.
     */
    final BaseActivity.AppTourBottomBarHost host;

    BottomBarTourListenerAlt(BaseActivity.AppTourBottomBarHost host) {
        this.host = host;
    }
    @Override
    public void onShown(BubbleShowcase bubbleShowcase) {

    }

    @Override
    public void onSkip(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String BOTTOM_BAR_APP_TOUR_SHOWN = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        if (!host.tourKey.equalsIgnoreCase("SideMenu")) {
            if (host.activity.fragmentTags.size() > 0) {
                SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + (host.tourKey), true);
                AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_" + host.tourKey,"BottomBar", "BottomBar");
                host.activity.fragmentTags.remove(host.tourKey);
                // Example: with tags "Home" and "Offers" and key "Home", one tag is left after
                // removal, so the next bottom-bar bubble shows. A later skip on "Offers" empties
                // the tags, sets the shown flag and starts the side-menu tour.
                if (host.activity.fragmentTags.size() > 0) {
                    host.activity.showBottomBarAppTour();
                } else {
                    SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
                    host.activity.showSideMenuAppTour();
                }
            } else {
                SecurePrefs.getInstance().putBoolean(BOTTOM_BAR_APP_TOUR_SHOWN, true);
                host.activity.showSideMenuAppTour();
            }
        } else {
            String isShowCase = userId + "isShowcase_SideMenu";
            SecurePrefs.getInstance().putBoolean(isShowCase, true);
            AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Skip_Click_Menu_icon","SideMenu", "SideMenu");
        }
    }

    @Override
    public void onTargetClick(BubbleShowcase bubbleShowcase) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        // A click on the menu icon records its flag, then showNextTour moves the tour on.
        if (host.tourKey.equalsIgnoreCase("SideMenu")) {
            String isShowCase = userId + "isShowcase_SideMenu";
            SecurePrefs.getInstance().putBoolean(isShowCase, true);
            host.activity.drawerLayout.openDrawer(GravityCompat.START);
            host.activity.showNextTour();
            AnalyticsEvents.logUserActionWithScreen(host.activity, "AppTour", "Tile_Click_Menu_icon","SideMenu", "SideMenu");
        } else if (host.activity.fragmentTags.size() == 0) {
            host.activity.showSideMenuAppTour();
        } else {
            SecurePrefs.getInstance().putBoolean(userId + "LANDING_" + (host.tourKey), true);
            host.activity.fragmentTags.remove(host.tourKey);
            // A click that empties the tags sets the shown flag but does not start the side-menu
            // tour; handleBottomBarItem receives the click instead.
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
