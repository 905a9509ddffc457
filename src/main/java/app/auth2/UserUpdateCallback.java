package app.auth2;

import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.firebase.auth.FirebaseUser;

/**
 * Told the user and the tokens that an auth operation produced, before its task completes.
 */
public interface UserUpdateCallback {
    void onUserUpdated(zzff tokenResponse, FirebaseUser user);
}
