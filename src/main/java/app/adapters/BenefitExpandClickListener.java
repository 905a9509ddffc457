/*
 * Toggles one benefit card row between expanded and collapsed when it is tapped, recording the
 * state in the adapter's expandedPositions map keyed by the row position. Expanding shows the
 * command table and, when the holder has a broker list, fills that list from the benefit's
 * brokerDetails; collapsing hides them again. The arrow drawable flips between up and down to
 * match. A boolean preference marking a user action is written at the start of each tap, and any
 * exception is logged through AnalyticsEvents instead of being thrown.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.recode.woodruff.R;
import com.rennetra.model.YourBenefitModel;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

class BenefitExpandClickListener implements View.OnClickListener {
    BenefitExpandClickListener(BenefitsCardAdapter adapter, int position, BenefitsCardAdapter.DetailsViewHolder holder, YourBenefitModel benefit) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.benefit = benefit;
    }

    @Override
    public void onClick(View view) {
        try {
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            // A position that is present in the map means the row is open, so this tap collapses
            // it; an absent position means it is closed and this tap opens it.
            if (adapter.expandedPositions.containsKey(this.position)) {
                adapter.expandedPositions.remove(this.position);
                holder.commandTable.setVisibility(View.GONE);
                // brokerRecycler is null when the holder's layout has no broker list; the arrow is
                // then shown only if there is anything to expand.
                if (holder.brokerRecycler != null) {
                    holder.brokerRecycler.setVisibility(View.GONE);
                    holder.arrowLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(adapter.activity, R.drawable.benefits_arrow_down));
                } else {
                    if (benefit.brokerDetails.size() > 0 || benefit.commands.size() > 0) {
                        holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(adapter.activity, R.drawable.benefits_arrow_down));
                        holder.arrowImage.setVisibility(View.VISIBLE);
                        holder.arrowLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrowLayout.setVisibility(View.GONE);
                        holder.arrowImage.setVisibility(View.GONE);
                    }
                }
            } else {
                // A benefit with no broker details and no commands is never put in the map, so
                // tapping it changes nothing beyond the preference write.
                if (benefit.brokerDetails.size() > 0 || benefit.commands.size() > 0) {
                    holder.commandTable.setVisibility(View.VISIBLE);
                    adapter.expandedPositions.put(this.position, true);
                    if (holder.brokerRecycler != null) {
                        holder.arrowLayout.setVisibility(View.VISIBLE);
                        holder.brokerRecycler.setVisibility(View.VISIBLE);
                        // A new layout manager and a new BrokerDetailsAdapter are set on every
                        // expand, so the list is rebuilt from the benefit's current brokerDetails
                        // each time it opens.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(adapter.activity);
                        holder.brokerRecycler.setLayoutManager(layoutManager);
                        if (benefit.brokerDetails.size() >= 1) {
                            BrokerDetailsAdapter brokerDetailsAdapter = new BrokerDetailsAdapter(adapter.activity, benefit.brokerDetails);
                            holder.brokerRecycler.setAdapter(brokerDetailsAdapter);
                            holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(adapter.activity, R.drawable.benefits_arrow_up));
                        } else {
                            holder.arrowLayout.setVisibility(View.GONE);
                            holder.arrowImage.setVisibility(View.GONE);
                        }
                    } else {
                        if (benefit.brokerDetails.size() > 0 || benefit.commands.size() > 0) {
                            holder.arrowImage.setImageDrawable(ContextCompat.getDrawable(adapter.activity, R.drawable.benefits_arrow_up));
                            holder.arrowImage.setVisibility(View.VISIBLE);
                            holder.arrowLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.arrowLayout.setVisibility(View.GONE);
                            holder.arrowImage.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception can stop these steps partway, leaving the row's views partly updated.
            AnalyticsEvents.logException(adapter.activity, e);
        }
    }

    /**
     * The position captured when the listener was built, used as the key into expandedPositions.
     */
    final int position;
    final BenefitsCardAdapter adapter;
    final YourBenefitModel benefit;
    final BenefitsCardAdapter.DetailsViewHolder holder;
}
