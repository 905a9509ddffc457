/*
 * Subclasses FirebaseAuth and passes the given FirebaseApp straight to the superclass constructor,
 * adding no behavior of its own.
 */
package app.auth2;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public final class AppAuth extends FirebaseAuth {

    public AppAuth(FirebaseApp app) {
        super(app);
    }
}
