/*
 * Holds a LeaderboardFragment and an OkHttp response until it runs, then uses the fragment's
 * activity as the toast context and the response's HTTP status message as the text.
 */
package app.fragments;

import okhttp3.Response;

import android.widget.Toast;

/**
 * Shows the response's message as a long toast.
 */
class ShowToastRunnable implements Runnable {
    final LeaderboardFragment host;
    final Response response;

    ShowToastRunnable(
            LeaderboardFragment owner,
            Response result
    ) {
        this.host = owner;
        this.response = result;
    }

    @Override
    public void run() {
        Toast.makeText(host.getActivity(), response.message(), Toast.LENGTH_LONG).show();
    }
}
