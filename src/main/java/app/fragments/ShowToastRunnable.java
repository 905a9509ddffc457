package app.fragments;

import app.response.ApiResponse;

import android.widget.Toast;

/**
 * Shows the response's message as a long toast.
 */
class ShowToastRunnable implements Runnable {
    final LeaderboardFragment host;
    final ApiResponse response;

    ShowToastRunnable(
            LeaderboardFragment owner,
            ApiResponse result
    ) {
        this.host = owner;
        this.response = result;
    }

    @Override
    public void run() {
        // Must run on the UI thread. The host's current activity is the toast context.
        Toast.makeText(host.getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
    }
}
