/*
 * TOTP factor info; construction only checks the uid and passes on the display name.
 */
package app.auth.mfa;

public final class TotpFactorInfo extends BaseFactorInfo {
    public TotpFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
