/*
 * Sets the enabled state and tint of the leaderboard's next and previous buttons from two checks
 * on the fragment. It changes views, so it must run on the UI thread.
 */
package app.fragments;

import android.graphics.PorterDuff;

import com.recode.woodruff.R;
import androidx.core.content.ContextCompat;

class ToolbarButtonsUpdater implements Runnable {
    final LeaderboardFragment fragment;

    ToolbarButtonsUpdater(LeaderboardFragment leaderboardFragment) {
        this.fragment = leaderboardFragment;
    }

    @Override
    public void run() {
        // Next is enabled exactly when isAtLatestPeriod() returns true. Enabled buttons get the
        // toolbar color and disabled ones white_50.
        boolean enableNext = fragment.isAtLatestPeriod();

        if (enableNext) {
            fragment.nextButton.setEnabled(true);
            // MULTIPLY blends the color with the icon's own pixels, so transparent areas stay
            // transparent and only the drawn icon takes the tint.
            fragment.nextButton.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.app_toolbar_background), PorterDuff.Mode.MULTIPLY);
        } else {
            fragment.nextButton.setEnabled(false);
            fragment.nextButton.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.white_50), PorterDuff.Mode.MULTIPLY);
        }

        // Previous follows isAtEarliestPeriod() in the same way.
        boolean enablePrevious = fragment.isAtEarliestPeriod();

        if (enablePrevious) {
            fragment.previousButton.setEnabled(true);
            fragment.previousButton.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.app_toolbar_background), PorterDuff.Mode.MULTIPLY);
        } else {
            fragment.previousButton.setEnabled(false);
            fragment.previousButton.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.white_50), PorterDuff.Mode.MULTIPLY);
        }
    }
}
