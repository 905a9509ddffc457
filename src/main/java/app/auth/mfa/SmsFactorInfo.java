/*
 * SMS factor info; construction only checks the uid and passes on the display name.
 */
package app.auth.mfa;

public class SmsFactorInfo extends BaseFactorInfo {
    public SmsFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
