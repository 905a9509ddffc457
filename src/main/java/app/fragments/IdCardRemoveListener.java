/*
 * Handles the confirm click on a removal dialog: it takes the ID card at the stored position out
 * of the owner's adapter, asks the owner to delete it by its id, and shows a confirmation toast.
 */
package app.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.model.IdCardDBModel;

class IdCardRemoveListener implements DialogInterface.OnClickListener {

    final IdCardListFragment owner;
    final int position;

    IdCardRemoveListener(IdCardListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(owner.getActivity()==null||owner.getActivity().isFinishing())
            return;
        // The id is read before removeItem, because after removal this position points at a
        // different card or none.
        String card_id= ((IdCardDBModel.IdCards) owner.adapter.getItems().get(position)).getId();
        owner.adapter.removeItem(position);
        owner.deleteIdCard(card_id);
        // A failure while showing the toast is recorded to Crashlytics rather than thrown.
        try
        {
            Toast.makeText(owner.getActivity(), owner.getString(R.string.idcard_removed_text), Toast.LENGTH_LONG).show();
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
