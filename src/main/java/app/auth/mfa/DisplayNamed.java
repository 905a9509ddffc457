/*
 * Contract for any object that can report a display name.
 */
package app.auth.mfa;

public interface DisplayNamed {

    String getDisplayName();
}
