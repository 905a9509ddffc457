/*
 * Email factor info; construction only checks the uid and passes on the display name.
 */
package app.auth.mfa;

public final class EmailFactorInfo extends BaseFactorInfo {
    public EmailFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
