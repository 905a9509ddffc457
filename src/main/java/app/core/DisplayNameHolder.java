package app.core;

/**
 * Base of the second-factor infos in app.auth.mfa: holds the display name, which may be null.
 */
public abstract class DisplayNameHolder {
    private final String displayName;

    protected DisplayNameHolder(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
