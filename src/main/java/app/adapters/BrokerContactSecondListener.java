/*
 * Click listener that looks up, at click time, the contact at its stored position in the adapter's
 * contacts list. It casts that contact to BrokerContactDetails and passes the second contact
 * action to onContactAction, so that contact needs at least two actions.
 */
package app.adapters;

import android.view.View;

import com.rennetra.model.YourBenefitModel;

class BrokerContactSecondListener implements View.OnClickListener {
    final BrokerDetailsAdapter adapter;
    final int position;

    BrokerContactSecondListener(BrokerDetailsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.onContactAction(((YourBenefitModel.BrokerContactDetails) adapter.contacts.get(position)).contactActions.get(1));
    }
}
