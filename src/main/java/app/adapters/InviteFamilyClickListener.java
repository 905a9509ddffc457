/*
 * Handles a tap on a family member row: it shows the loading dialog, looks up the member at the
 * holder's current adapter position in the adapter's list, and passes that member's fields to the
 * adapter's selection listener if one is set.
 */
package app.adapters;

import android.view.View;

import app.util.LoadingDialog;
import com.rennetra.model.InviteFamilyModel;

class InviteFamilyClickListener implements View.OnClickListener {

    final InviteFamilyAdapter.FamilyViewHolder holder;

    final InviteFamilyAdapter adapter;

    @Override
    public void onClick(View view) {
        // A row with no adapter position (-1, while the list is being rebuilt) ignores the tap.
        if (this.holder.getAdapterPosition() < 0) {
            return;
        }
        // The loading dialog is shown before the other checks, even when the position is out of
        // range or no listener is set.
        LoadingDialog.show(adapter.activity);
        // The size check skips a position past the end of the list, such as one left stale after
        // removeMember.
        if(this.adapter.members.size() > this.holder.getAdapterPosition()) {
            int id = this.adapter.members.get(this.holder.getAdapterPosition()).getId();
            String first_name = this.adapter.members.get(this.holder.getAdapterPosition()).getFirst_name();
            String last_name = this.adapter.members.get(this.holder.getAdapterPosition()).getLast_name();
            String email = this.adapter.members.get(this.holder.getAdapterPosition()).getEmail();
            String mobile = this.adapter.members.get(this.holder.getAdapterPosition()).getMobile();
            String phone = this.adapter.members.get(this.holder.getAdapterPosition()).getPhone();
            String gender = this.adapter.members.get(this.holder.getAdapterPosition()).getGender();
            String relation = this.adapter.members.get(this.holder.getAdapterPosition()).getRelation();
            String dob = this.adapter.members.get(this.holder.getAdapterPosition()).getDob();
            if (this.adapter.listener != null) {
                // Arguments follow the interface's order, which puts dob before mobile, not the
                // order the fields were read.
                this.adapter.listener.onMemberSelected(id, first_name, last_name, email, dob, mobile, phone, gender, relation);
            }
        }
    }

    /**
     * One listener is made per view holder in FamilyViewHolder's constructor, so it serves every
     * member later bound to that holder.
     */
    InviteFamilyClickListener(InviteFamilyAdapter.FamilyViewHolder holder, InviteFamilyAdapter adapter) {
            super();
            this.holder = holder;
            this.adapter = adapter;
    }
}
