package phone;

/**
 * Receives the events of a phone-number verification.
 */
public interface VerificationListener {
}
