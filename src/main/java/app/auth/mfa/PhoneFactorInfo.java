/*
 * Phone factor info, non-final so it can be subclassed; it only checks the uid and passes on the
 * display name.
 */
package app.auth.mfa;

public class PhoneFactorInfo extends BaseFactorInfo {
    public PhoneFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
