package app.auth;

import com.google.android.gms.common.api.Api;

/**
 * Options shared by the auth API clients: whether the options are enabled, and whether the client
 * uses the remote (module) service.
 */
public abstract class ApiOptionsBase implements Api.ApiOptions.HasOptions, Cloneable {
    boolean enabled = true;
    boolean useRemote;
}
