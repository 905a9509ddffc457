package app.fragments;

import android.content.DialogInterface;

class ConfirmExitClickListener implements DialogInterface.OnClickListener {
    final IdCardListFragment owner;

    ConfirmExitClickListener(IdCardListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "No" redraws the list, which brings the swiped card back; only while the fragment's
        // activity is present and not finishing.
        if (!(owner.getActivity() == null || owner.getActivity().isFinishing())) {
            owner.adapter.refresh();
        }
    }
}
