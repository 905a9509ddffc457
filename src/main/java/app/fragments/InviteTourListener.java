/*
 * Reacts to the family-invite tour bubble. Skipping it or tapping its target turns off
 * InviteFamilyMembersFragment.tourEnabled, stores true under the user id plus List_invite_family,
 * and logs an analytics event. A target tap then opens the add-dependent dialog on the owning
 * fragment. Shown and hidden events do nothing.
 */
package app.fragments;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;

import com.rennetra.util.bubbleshowcase.TourActionListener;

class InviteTourListener implements TourActionListener {

    /**
     * Gives access to the owning fragment for the analytics context and the add-dependent dialog.
     */
    final InviteFamilyMembersFragment.TourHandler handler;

    InviteTourListener(InviteFamilyMembersFragment.TourHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onShown(BubbleShowcase showcase) {

    }

    @Override
    public void onSkip(BubbleShowcase showcase) {
        InviteFamilyMembersFragment.tourEnabled = false;
        String inviteTourKey=SecurePrefs.getInstance().getString("USER_ID","")+"List_invite_family";
        SecurePrefs.getInstance().putBoolean(inviteTourKey, true);
        AnalyticsEvents.logUserActionWithScreen(handler.owner.getActivity(), "AppTour", "Skip_Click_AddNewFamilyMember", "invite_family", "invite_family");
    }

    @Override
    public void onHidden(BubbleShowcase showcase) {

    }

    @Override
    public void onTargetClick(BubbleShowcase showcase) {
        InviteFamilyMembersFragment.tourEnabled = false;
        String inviteTourKey=SecurePrefs.getInstance().getString("USER_ID","")+"List_invite_family";
        SecurePrefs.getInstance().putBoolean(inviteTourKey, true);
        AnalyticsEvents.logUserActionWithScreen(handler.owner.getActivity(), "AppTour", "Tile_Click_AddNewFamilyMember", "invite_family", "invite_family");
       handler.owner.showAddDependentDialog();
    }
}
