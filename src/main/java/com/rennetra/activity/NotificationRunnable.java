/*
 * Handles an incoming notification intent. It reads the title extra and shows a snackbar unless a
 * notification screen is already showing or the title is empty. It then refreshes unread counts
 * and the badge, reselects the menu item for the current fragment, and passes the title to
 * removeCurrentFragment.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;

import app.fragments.NotificationFragment;
import app.fragments.NotificationListFragment;

class NotificationRunnable implements Runnable {
    final BaseActivity.NotificationHolder holder;
    final Intent intent;

    NotificationRunnable(BaseActivity.NotificationHolder holder, Intent intent) {
        this.holder = holder;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Stays empty when the intent has no extras, which suppresses the snackbar.
        String title = "";

        if (intent.getExtras() != null) {
            title = intent.getExtras().getString("title", "");
        }

        Fragment current = BaseActivity.currentFragment;

        if ((!(current instanceof NotificationListFragment)) &&
                (!(current instanceof NotificationFragment)) &&
                (!TextUtils.isEmpty(title))) {

            holder.activity.showSnackbar("New Message", title, holder.activity.getString(R.string.dismiss));
        }

        holder.activity.refreshUnreadCounts();
        holder.activity.refreshUnreadBadge();
        holder.activity.updateSelectedMenuItem(BaseActivity.currentFragment);
        holder.activity.removeCurrentFragment(title);
    }
}
