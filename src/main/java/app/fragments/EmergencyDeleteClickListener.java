package app.fragments;

import android.content.DialogInterface;

import com.rennetra.model.EmergencyDetailModel;

import app.util.LoadingDialog;

/**
 * "Yes" of the delete question: asks the server to delete the swiped contact. The reply (request
 * 20) removes it from the stored contacts when the server confirms.
 */
class EmergencyDeleteClickListener implements DialogInterface.OnClickListener {
    final EmergencyContactsFragment.DialogHost dialogHost;
    final int position;

    EmergencyDeleteClickListener(EmergencyContactsFragment.DialogHost host, int position) {
        this.dialogHost = host;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmergencyContactsFragment fragment = dialogHost.outer;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // The id is kept in selectedContactId, which the reply handler removes.
        fragment.selectedContactId = ((EmergencyDetailModel) fragment.contactsAdapter.getContacts().get(position)).getId();
        LoadingDialog.show(fragment.getActivity());
        fragment.deleteContact(fragment.selectedContactId);
    }
}
