package app.fragments;

import android.content.DialogInterface;

/**
 * "No" of the delete question: redraws the contact list, which brings the swiped row back, but
 * only while the host's activity exists and is not finishing.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
   final EmergencyContactsFragment.DialogHost dialogHost;

   ConfirmDialogClickListener(EmergencyContactsFragment.DialogHost host) {
      this.dialogHost = host;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (this.dialogHost.outer.getActivity() != null && !this.dialogHost.outer.getActivity().isFinishing()) {
         this.dialogHost.outer.contactsAdapter.refresh();
      }

   }
}
