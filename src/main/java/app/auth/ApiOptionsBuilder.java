package app.auth;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Builder for {@link ApiOptions}, provides a mechanism for set the API key when configuring a
 * client connection.
 *
 * @see FirebaseAuthApi
 * @see ApiOptions
 */

public final class ApiOptionsBuilder {

    private String apiKey;

    /**
     * Creates a new {@link ApiOptionsBuilder} instance to set user configured {@link ApiOptions}.
     *
     * @param apiKey The API key; must not be empty.
     */
    public ApiOptionsBuilder(String apiKey) {
        // A null or empty key is rejected here, before build() is ever called.
        this.apiKey = Preconditions.checkNotEmpty(apiKey);
    }

    /** Construct and return the {@link ApiOptions} using {@code this} {@link ApiOptionsBuilder}. */
    public final ApiOptions build() {
        // Each call returns a new ApiOptions instance.
        return new ApiOptions(this.apiKey);
    }
}
