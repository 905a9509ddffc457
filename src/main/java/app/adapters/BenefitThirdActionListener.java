/*
 * Click listener that passes the third entry of its benefit's actions to the owning
 * BenefitsCardAdapter's onActionClick. The benefit is captured when the listener is built, and its
 * actions must hold at least three entries.
 */
package app.adapters;

import android.view.View;

import com.rennetra.model.YourBenefitModel;

class BenefitThirdActionListener implements View.OnClickListener {
    final BenefitsCardAdapter owner;
    final YourBenefitModel benefit;

    BenefitThirdActionListener(BenefitsCardAdapter owner, YourBenefitModel model) {
        this.owner = owner;
        this.benefit = model;
    }

    @Override
    public void onClick(View v) {
        owner.onActionClick(benefit.actions.get(2));
    }
}
