/*
 * OTP factor info; construction only checks the uid and passes on the display name.
 */
package app.auth.mfa;

public final class OtpFactorInfo extends BaseFactorInfo {
    public OtpFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
