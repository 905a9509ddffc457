package app.auth;

import com.google.android.gms.common.api.GoogleApi;

/**
 * What ModuleLoader built: the local and the remote API client (either may be null) and the module
 * versions.
 */
final class DynamiteResult {
    final GoogleApi localApi;
    final GoogleApi remoteApi;
    final ModuleVersionInfo versions;

    DynamiteResult(GoogleApi localApi, GoogleApi remoteApi, ModuleVersionInfo versions) {
        this.localApi = localApi;
        this.remoteApi = remoteApi;
        this.versions = versions;
    }
}
