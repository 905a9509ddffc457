/*
 * Phone factor info that also accepts a phone number; only uid and display name reach the
 * superclass.
 */
package app.auth.mfa;

public final class ExtendedPhoneFactorInfo extends PhoneFactorInfo {
    public ExtendedPhoneFactorInfo(String uid, String displayName, String phoneNumber) {
        super(uid, displayName);
    }
}
