/*
 * Timer task that holds one tile's view, position, item, title and body for its tour bubble. A
 * Timer runs its tasks on a background thread, so run wraps this task in a
 * RetryPendingActionRunnable and posts that to the activity's UI thread.
 */
package com.rennetra.activity;

import android.view.View;

import com.rennetra.model.NavItem;

import java.util.TimerTask;

class ShowTourTask extends TimerTask {
    final View view;
    final NavItem item;
    final int position;
    final String title;
    final String body;
    final BaseActivity.AppTourTileHost host;

    ShowTourTask(BaseActivity.AppTourTileHost host, View view, int position, NavItem item, String title, String body){
        this.host = host;
        this.view = view;
        this.position = position;
        this.item = item;
        this.title = title;
        this.body = body;
    }

    @Override
    public void run() {
        host.activity.runOnUiThread(new RetryPendingActionRunnable(this));
    }
}
