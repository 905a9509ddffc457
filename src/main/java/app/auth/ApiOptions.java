package app.auth;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.internal.Objects;

/**
 * Optional arguments to configure the {@link AuthApiImpl}.
 * @see ApiOptionsBuilder for creating an instance of this class.
 */

public final class ApiOptions extends ApiOptionsBase {

    /**
     * Google API Key
     *
     * This is a public identifier used to authorize applications for use of Google API's.
     */
    private final String apiKey;

    @Override
    public final Object clone() {
        // Going through the builder validates the key again.
        return new ApiOptionsBuilder(this.apiKey).build();
    }

    ApiOptions(String apiKey) {
        super();

        this.apiKey = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    @Override
    public final boolean equals(Object otherApiOptions) {
        if (otherApiOptions == this) {
            return true;
        }
        if (!(otherApiOptions instanceof ApiOptions)) {
            return false;
        }
        ApiOptions castedApiOptions = (ApiOptions) otherApiOptions;

        // Two options are equal only when both key and enabled match, consistent with hashCode.
        return Objects.equal(this.apiKey, castedApiOptions.apiKey) && enabled == castedApiOptions.enabled;
    }

    @Override
    public final int hashCode() {
        // The term is 1 when disabled and 0 when enabled. For example, hash 10 becomes 11 or 10.
        return Objects.hashCode(this.apiKey) + (1 ^ (enabled ? 1 : 0));
    }

}
