/*
 * Click listener that calls the LeaderboardAdapter's refresh listener when that adapter's userId
 * matches the bound position as text.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final LeaderboardAdapter owner;
    final int position;

    PositionClickListener(LeaderboardAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(owner.userId)) {
            // The comparison ignores case and is made on text, so position 3 matches a userId of
            // "3".
            if (owner.userId.equalsIgnoreCase(position + "")) {
                if (owner.listener != null)
                    owner.listener.onRefresh();
            }
        }
    }
}
