/*
 * Fills a MonthlyLeaderboardFragment's list from fetched rows. Because it changes views, it must
 * run on the main thread. With at least one row it builds a LeaderboardAdapter in monthly mode,
 * shows the header and list and hides the empty text; with no rows it shows only the empty text.
 * In every case it ends by asking LeaderboardFragment to fetch consent.
 */
package app.fragments;

import android.view.View;

import java.util.ArrayList;

import app.adapters.LeaderboardAdapter;
import app.util.SecurePrefs;

class MonthlyResultsUpdater implements Runnable {
    final MonthlyLeaderboardFragment owner;
    final ArrayList items;
    final int challenge;

    MonthlyResultsUpdater(
            MonthlyLeaderboardFragment owner,
            ArrayList items,
            int challenge
    ) {
        this.owner = owner;
        this.items = items;
        this.challenge = challenge;
    }

    @Override
    public void run() {
        try {
            if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {

                if (items.size() > 0) {
                    owner.listAdapter = new LeaderboardAdapter(
                            owner.getActivity(),
                            items,
                            challenge,
                            "monthly",
                            MonthlyLeaderboardFragment.needsReload
                    );
                    owner.listAdapter.setListener(owner.currentFragment);
                    // The view cache is sized to the row count, so every row can stay cached
                    // instead of being bound again.
                    owner.recyclerView.setItemViewCacheSize(items.size());
                    owner.recyclerView.setAdapter(owner.listAdapter);
                    owner.listAdapter.notifyDataSetChanged();
                    owner.headerRow.setVisibility(View.VISIBLE);
                    owner.recyclerView.setVisibility(View.VISIBLE);
                    owner.emptyText.setVisibility(View.GONE);

                    // When needsReload is set, scrolls to the position saved under the user id
                    // plus _monthly_pos, or to row 0 if none is stored.
                    if (MonthlyLeaderboardFragment.needsReload) {
                        String shpKey = SecurePrefs.getInstance().getString("USER_ID", "") + "_monthly_pos";
                        int pos = SecurePrefs.getInstance().getInt(shpKey, 0);
                        owner.recyclerView.scrollToPosition(pos);
                    }
                } else {
                    owner.headerRow.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.emptyText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so it runs even when the activity is gone or the update threw.
        LeaderboardFragment.getInstance().fetchConsentAsync();
    }
}
