package app.fragments;

import android.content.DialogInterface;

class ConfirmExitClickListener implements DialogInterface.OnClickListener {
    final IdCardsFragmentHolder owner;

    ConfirmExitClickListener(IdCardsFragmentHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirm callback runs only while the fragment's activity is present and not
        // finishing.
        if (!(owner.fragment.getActivity() == null || owner.fragment.getActivity().isFinishing())) {
            owner.fragment.callback.onConfirmed();
        }
    }
}
