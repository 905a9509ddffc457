/*
 * Callback with one no-argument method, which LeaderboardAdapter stores through setListener.
 */
package app.adapters;

public interface OnRefreshListener {
    void onRefresh();
}
