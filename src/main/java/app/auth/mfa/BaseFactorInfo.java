/*
 * Base for the factor info types: passes the display name up, then throws if the uid is null or
 * empty; the check follows super because Java requires super first.
 */
package app.auth.mfa;

import com.google.android.gms.common.internal.Preconditions;

public class BaseFactorInfo extends app.core.DisplayNameHolder {
    public BaseFactorInfo(String uid, String displayName) {
        super(displayName);
        Preconditions.checkNotEmpty(uid);
    }
}
