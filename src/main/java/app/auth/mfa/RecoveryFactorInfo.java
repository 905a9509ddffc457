/*
 * Recovery factor info; construction only checks the uid and passes on the display name.
 */
package app.auth.mfa;

public class RecoveryFactorInfo extends BaseFactorInfo {
    public RecoveryFactorInfo(String uid, String displayName) {
        super(uid, displayName);
    }
}
