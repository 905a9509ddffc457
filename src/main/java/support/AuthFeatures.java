package support;

import com.google.android.gms.common.Feature;

/**
 * The service feature that the current (non-legacy) auth calls require.
 */
public final class AuthFeatures {
    public static final Feature REQUIRED_FEATURE = new Feature("firebase_auth_api", 1L);

    private AuthFeatures() {
    }
}
