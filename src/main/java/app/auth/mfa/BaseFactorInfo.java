package app.auth.mfa;

/**
 * Common base for every factor type here; the display name is held by the parent class.
 */
public class BaseFactorInfo extends app.core.DisplayNameHolder {
    public BaseFactorInfo(String uid, String displayName) {
        super(displayName);
        com.google.android.gms.common.internal.i_2.f(uid);
    }
}
