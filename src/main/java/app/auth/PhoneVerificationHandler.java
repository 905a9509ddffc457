package app.auth;

import phone.VerificationListener;

/**
 * Delivers one phone-verification event to a listener.
 */
interface PhoneVerificationHandler {
    void dispatch(VerificationListener listener, Object... args);
}
