/*
 * Shows the invite-family tour hint on the add card button once. It runs only if the item key
 * preference is still false, skipTour is off, no tour is active (the shared static tourEnabled
 * flag) and the activity is alive.
 */
package app.fragments;

import com.recode.woodruff.R;

import app.util.SecurePrefs;

class InviteFamilyRunnable implements Runnable {
    final InviteFamilyMembersFragment.InviteFamilyPrompt prompt;
    final String itemKey;
    final boolean skipTour;

    InviteFamilyRunnable(InviteFamilyMembersFragment.InviteFamilyPrompt prompt, String itemKey, boolean skipTour) {
        this.prompt = prompt;
        this.itemKey = itemKey;
        this.skipTour = skipTour;
    }

    @Override
    public void run() {
        if (!SecurePrefs.getInstance().getBoolean(this.itemKey, Boolean.FALSE) && !this.skipTour && !InviteFamilyMembersFragment.tourEnabled && this.prompt.fragment.getActivity() != null && !this.prompt.fragment.getActivity().isFinishing()) {
            // The flag is set before the tour shows, so a second runnable cannot start another
            // tour.
            InviteFamilyMembersFragment.tourEnabled = true;
            this.prompt.fragment.showTourStep(this.prompt.fragment.addCardButton, "", this.prompt.fragment.getString(R.string.add_btn_invite_family), this.prompt.fragment.getString(R.string.sec_title_add_btn), this.itemKey);
        }
    }
}
