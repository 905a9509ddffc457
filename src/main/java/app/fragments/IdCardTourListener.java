/*
 * Handles events from the ID card app tour bubble. Show and hide events are ignored. Skipping the
 * tour or tapping its target clears IdCardListFragment.tourShownThisSession and marks the tour as
 * seen for the current USER_ID in secure prefs. It also logs an analytics action and asks the
 * outer list fragment, reached through the holder, to show the next tour step if one is needed.
 * Tapping the target also opens DynamicIdCardFragment on the back stack.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import com.rennetra.activity.BaseActivity;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.TourActionListener;

class IdCardTourListener implements TourActionListener {
    final IdCardListFragment.AppTourTask holder;

    IdCardTourListener(IdCardListFragment.AppTourTask holder) {
        this.holder = holder;
    }

    @Override
    public void onShown(BubbleShowcase bs) {

    }

    @Override
    public void onHidden(BubbleShowcase bs) {

    }

    @Override
    public void onSkip(BubbleShowcase bubbleShowcase) {

        IdCardListFragment.tourShownThisSession = false;
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        AnalyticsEvents.logUserActionWithScreen(holder.outer.getActivity(), "AppTour", "Skip_Click_AddNewIDCard", "your_id_card_show", "your_id_card_show");
        // Skipping marks both the per-user list key and the user-independent empty-state key as
        // shown; a target tap marks only the per-user key.
        SecurePrefs.getInstance().putBoolean(userId + "List_your_id_card_show", true);
        SecurePrefs.getInstance().putBoolean("Empty_your_id_card_show", true);
        holder.outer.showAppTourIfNeeded();
    }

    @Override
    public void onTargetClick(BubbleShowcase bubbleShowcase) {

        IdCardListFragment.tourShownThisSession = false;

        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        SecurePrefs.getInstance().putBoolean(userId + "List_your_id_card_show", true);

        AnalyticsEvents.logUserActionWithScreen(holder.outer.getActivity(), "AppTour", "Tile_Click_AddNewIDCard", "your_id_card_show", "your_id_card_show");
        holder.outer.showAppTourIfNeeded();

        Fragment fragment = new DynamicIdCardFragment();
        // currentFragment is set before navigating, so it already points to the new fragment
        // during the transaction.
        BaseActivity.currentFragment = fragment;
        ((BaseActivity) holder.outer.getActivity()).navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", fragment, true);
    }
}
