/*
 * Implements PhoneVerificationHandler; the constructor keeps only the given string in value, and
 * the PhoneVerificationParams argument is not stored.
 */
package app.auth;

import com.google.firebase.auth.PhoneAuthProvider;

import phone.VerificationListener;

final class PhoneVerificationCallback implements PhoneVerificationHandler {
    private final String value;

    PhoneVerificationCallback(PhoneVerificationParams phoneVerificationParams, String value) {
        this.value = value;
    }

    @Override
    public final void dispatch(VerificationListener listener, Object... args) {
        PhoneAuthProvider.ForceResendingToken.K0();
        throw null;
    }
}
