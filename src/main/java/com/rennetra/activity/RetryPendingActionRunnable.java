/*
 * Retries a tour bubble. With an anchor view it shows the showcase and resets the shared retry
 * count; without one it advances to the next tour, capped by that static count.
 */
package com.rennetra.activity;

class RetryPendingActionRunnable implements Runnable {
    final ShowTourTask retryHolder;

    RetryPendingActionRunnable(ShowTourTask retryHolder) {
        this.retryHolder = retryHolder;
    }

    @Override
    public void run() {
        if (retryHolder.view != null) {
            BaseActivity.retryCount = 0;
            retryHolder.host.activity.showBubbleShowcase(retryHolder.view, retryHolder.position, retryHolder.item, retryHolder.title,
                    retryHolder.body, "");
        } else {
            // Without an anchor view, move on to the next tour at most twice
            if (BaseActivity.retryCount < 2) {
                retryHolder.host.activity.showNextTour();
                BaseActivity.retryCount++;
            }
        }
    }
}
