package app.auth;

/**
 * The phone-verification request that a PhoneVerificationHandler belongs to.
 */
final class PhoneVerificationParams {
}
