/*
 * Factor info that accepts a MultiFactorResolver; only uid and display name reach the superclass.
 */
package app.auth.mfa;

import com.google.firebase.auth.MultiFactorResolver;

public class ResolverFactorInfo extends BaseFactorInfo {
    public ResolverFactorInfo(String uid, String displayName, MultiFactorResolver resolver) {
        super(uid, displayName);
    }
}
