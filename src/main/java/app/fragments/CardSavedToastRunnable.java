/*
 * Shows a long toast with the card-saved message, taking both the context and the string from the
 * host's fragment; as a Runnable it can be posted to the UI thread.
 */
package app.fragments;

import android.widget.Toast;

import com.recode.woodruff.R;

class CardSavedToastRunnable implements Runnable {
   final DynamicIdCardFragment.CardSaveHost cardSaveHost;

   CardSavedToastRunnable(DynamicIdCardFragment.CardSaveHost host) {
      this.cardSaveHost = host;
   }

   @Override
   public void run() {
      Toast.makeText(this.cardSaveHost.fragment.getActivity(), this.cardSaveHost.fragment.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
   }
}
