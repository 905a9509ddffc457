/*
 * Hides the host activity's profile image whenever the shared current fragment is anything other
 * than a DashboardFragment, including when it is null.
 */
package com.rennetra.activity;

import android.view.View;

import app.fragments.DashboardFragment;

class HideUnlessFragmentRunnable implements Runnable {
    final BaseActivity.ActivityHolder holder;

    HideUnlessFragmentRunnable(BaseActivity.ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!(BaseActivity.currentFragment instanceof DashboardFragment)) {
            holder.activity.profileImage.setVisibility(View.GONE);
        }
    }
}
