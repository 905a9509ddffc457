package app.fragments;

/**
 * Ignores the exception; the fragment argument is not kept.
 */
class NoOpFailureListener implements x5.e_2 {


    NoOpFailureListener(LeaderboardFragment2 leaderboardFragment2) {
    }
    @Override
    public void onFailure(Exception e) {

    }
}
