/*
 * Fills the daily leaderboard list from items. When the list has entries, it builds a fresh
 * adapter, shows the header row and list, and hides the empty text; otherwise it shows only the
 * empty text. UI work is skipped when the activity is gone or finishing, and any exception is only
 * printed. The leaderboard's consent fetch runs afterwards in every case, even when the UI work
 * threw.
 */
package app.fragments;

import android.view.View;

import java.util.ArrayList;

import app.adapters.LeaderboardAdapter;
import app.util.SecurePrefs;

class DailyListUpdateTask implements Runnable {
    final DailyFragment fragment;
    final ArrayList items;
    final int position;

    DailyListUpdateTask(DailyFragment fragment, ArrayList items, int position) {
        this.fragment = fragment;
        this.items = items;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                if(items.size() > 0) {
                    fragment.adapter = new LeaderboardAdapter(fragment.getActivity(), items, position, "daily", DailyFragment.consentAccepted);
                    fragment.adapter.setListener(fragment.currentFragment);
                    // A cache as large as the list lets every row keep its view off screen instead
                    // of being rebound.
                    fragment.recyclerView.setItemViewCacheSize(items.size());
                    fragment.recyclerView.setAdapter(fragment.adapter);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.headerRow.setVisibility(View.VISIBLE);
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                    fragment.emptyText.setVisibility(View.GONE);
                    // Only with consent accepted does the list jump to the position saved under
                    // user id + "_daily_pos", or to the top (0) when nothing was saved.
                    if(DailyFragment.consentAccepted) {
                        String dailyPositionKey = SecurePrefs.getInstance().getString("USER_ID", "") + "_daily_pos";
                        int pos = SecurePrefs.getInstance().getInt(dailyPositionKey, 0);
                        fragment.recyclerView.scrollToPosition(pos);
                    }
                }else
                {
                    fragment.headerRow.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.emptyText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LeaderboardFragment.getInstance().fetchConsentAsync();
    }
}
