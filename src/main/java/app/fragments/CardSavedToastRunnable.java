package app.fragments;

import android.widget.Toast;

import com.recode.woodruff.R;

/**
 * Shows the card-saved message as a long toast, using the host fragment's activity and strings.
 */
class CardSavedToastRunnable implements Runnable {
   final CardSaveHost cardSaveHost;

   CardSavedToastRunnable(CardSaveHost host) {
      this.cardSaveHost = host;
   }

   @Override
   public void run() {
      Toast.makeText(this.cardSaveHost.outer.getActivity(), this.cardSaveHost.outer.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
   }
}
