/*
 * Runnable that, when run, shows a long toast with card_save_message_text, taking the activity and
 * string from the host's fragment.
 */
package app.fragments;

import android.widget.Toast;

import com.recode.woodruff.R;

class CardSaveToast implements Runnable {
    final DynamicIdCardFragment.CardSaveHost host;

    CardSaveToast(DynamicIdCardFragment.CardSaveHost host) {
        this.host = host;
    }

    @Override    public void run() {
     Toast.makeText(host.fragment.getActivity(), host.fragment.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
  }
}
