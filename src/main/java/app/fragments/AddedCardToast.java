/*
 * Shows a long toast that joins the card_text string, the name held by the SendContext's fragment
 * and the added_text string with single spaces; as a Runnable it can be posted to run later.
 */
package app.fragments;

import android.widget.Toast;

import com.recode.woodruff.R;

class AddedCardToast implements Runnable {
    final DynamicIdCardFragment.SendContext parent;

    AddedCardToast(DynamicIdCardFragment.SendContext sendContext) {
        this.parent = sendContext;
    }

    @Override
    public void run() {
        Toast.makeText(
                this.parent.fragment.getActivity(),
                this.parent.fragment.getString(R.string.card_text) + " " +
                        this.parent.fragment.name + " " +
                        this.parent.fragment.getString(R.string.added_text),
                Toast.LENGTH_LONG).show();
    }
}
