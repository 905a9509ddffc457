/*
 * Dialog button handler that, on any button index, refreshes the adapter of the family member
 * fragment that owns the dialog, so the list is redrawn.
 */
package app.fragments;

import android.content.DialogInterface;

class CancelInviteListener implements DialogInterface.OnClickListener {
    final InviteFamilyMembersFragment.FamilyMemberDialog dialog;

    CancelInviteListener(InviteFamilyMembersFragment.FamilyMemberDialog familyMemberDialog) {
        this.dialog = familyMemberDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.fragment.adapter.refresh();
    }
}
