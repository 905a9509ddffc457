/*
 * Task failure listener that discards the exception; the fragment given to the constructor is not
 * stored.
 */
package app.fragments;

import com.google.android.gms.tasks.OnFailureListener;

class NoOpFailureListener implements OnFailureListener {


    NoOpFailureListener(DailyFragment fragment) {
    }
    @Override
    public void onFailure(Exception e) {

    }
}
