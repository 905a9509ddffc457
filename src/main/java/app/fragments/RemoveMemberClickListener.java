/*
 * Dialog button handler that removes the member at the stored position from the adapter and then
 * asks the fragment to delete it by id.
 */
package app.fragments;

import android.content.DialogInterface;

class RemoveMemberClickListener implements DialogInterface.OnClickListener {
    final InviteFamilyMembersFragment.FamilyMemberDialog dialog;
    final int position;

    RemoveMemberClickListener(InviteFamilyMembersFragment.FamilyMemberDialog familyMemberDialog, int position) {
        this.dialog = familyMemberDialog;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // The id is read before removeMember, because afterwards this position refers to another
        // member or to none.
        String memberId = "" + this.dialog.fragment.adapter.getMembers().get(this.position).getId();
        this.dialog.fragment.adapter.removeMember(this.position);
        this.dialog.fragment.deleteMember(memberId);
    }
}
