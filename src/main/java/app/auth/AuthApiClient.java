package app.auth;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

/**
 * The GoogleApi through which auth operations reach the auth service.
 */
final class AuthApiClient extends GoogleApi<ApiOptions> {
    AuthApiClient(Context context, Api<ApiOptions> api, ApiOptions options, StatusExceptionMapper exceptionMapper) {
        super(context, api, options, exceptionMapper);
    }
}
