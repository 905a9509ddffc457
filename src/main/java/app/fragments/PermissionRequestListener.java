/*
 * Dialog button handler that requests location permissions, then clears pendingFitRequest on the
 * fragment that owns the dialog.
 */
package app.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {

    final WellnessFragment.LocationDialog owner;

    PermissionRequestListener(WellnessFragment.LocationDialog owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissionList;
        // From Android 10 (Q), activity recognition is a runtime permission, so it is requested
        // along with fine location; older versions ask only for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACTIVITY_RECOGNITION};
        } else {
            permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
        // The result arrives in the activity's permission callback under REQ_FIT_PERMISSION. The
        // flag is cleared right after asking, without waiting for that result.
        ActivityCompat.requestPermissions(owner.owner.requireActivity(), permissionList, WellnessFragment.REQ_FIT_PERMISSION);
        owner.owner.pendingFitRequest = false;
    }
}
