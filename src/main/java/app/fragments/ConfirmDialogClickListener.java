package app.fragments;

import android.content.DialogInterface;

/**
 * Forwards a confirm click to the host's delegate, but only while the host's activity exists and
 * is not finishing.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
   final DialogHost dialogHost;

   ConfirmDialogClickListener(DialogHost host) {
      this.dialogHost = host;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (this.dialogHost.outer.getActivity() != null && !this.dialogHost.outer.getActivity().isFinishing()) {
         this.dialogHost.outer.dialogDelegate.onDialogConfirmed();
      }

   }
}
