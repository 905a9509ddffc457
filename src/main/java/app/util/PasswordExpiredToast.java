/*
 * Shows a fixed long "Your Password Expired" toast on the activity's base context whenever this
 * runnable runs.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

class PasswordExpiredToast implements Runnable {
    final Activity activity;

    PasswordExpiredToast(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(activity.getBaseContext(), "Your Password Expired", Toast.LENGTH_LONG);
        toast.show();
    }
}
