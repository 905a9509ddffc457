/*
 * Runs on a background executor, caches two version numbers in DynamiteVersions and builds an API
 * client for each nonzero version. Both clients and the versions are returned in a DynamiteResult,
 * and either client may be null.
 */
package app.auth;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Collections;
import java.util.concurrent.Callable;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;

final class ModuleLoader implements Callable {
    private final ApiOptions settings;
    private final Context context;

    public ModuleLoader(ApiOptions settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * Sets useRemote on the result of settings.clone() before wrapping it in an AuthApiClient with
     * an ApiExceptionMapper.
     */
    private final GoogleApi buildApi(boolean useRemote, Context context) {
        ApiOptions apiOptions = (ApiOptions) this.settings.clone();
        apiOptions.useRemote = useRemote;
        return new AuthApiClient(context, FirebaseAuthApi.firebaseAuthApi, apiOptions, new ApiExceptionMapper());
    }

    @Override
    public final Object call() {
        int version;
        // The version pair is computed only while either field still holds -1. Once both are set,
        // later calls reuse them.
        if (DynamiteVersions.localVersion == -1 || DynamiteVersions.remoteVersion == -1) {
            int moduleVersion = DynamiteModule.getLocalVersion(this.context, "com.google.firebase.auth");
            // A zero from DynamiteModule.getLocalVersion sets localVersion to 1 without the availability check.
            if (moduleVersion == 0) {
                version = 1;
            } else {
                int availability = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this.context, 12451000);
                version = 0;
                // Only SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED lead to querying the remote
                // version. Any other availability leaves the value at 0.
                if (availability == ConnectionResult.SUCCESS || availability == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    version = DynamiteModule.getRemoteVersion(this.context, "com.google.android.gms.firebase_auth");
                }
            }
            // localVersion gets the chosen value (1, the remote version or 0) and remoteVersion
            // gets the local module version. For example, a local module version of 0 gives
            // localVersion 1 and remoteVersion 0, so only localApi is built.
            DynamiteVersions.localVersion = version;
            DynamiteVersions.remoteVersion = moduleVersion;
        }
        GoogleApi localApi = null;
        GoogleApi remoteApi = DynamiteVersions.remoteVersion != 0 ? buildApi(true, this.context) : null;
        if (DynamiteVersions.localVersion != 0) {
            localApi = buildApi(false, this.context);
        }
        return new DynamiteResult(localApi, remoteApi, new ModuleVersionInfo(DynamiteVersions.localVersion, DynamiteVersions.remoteVersion, Collections.emptyMap()));
    }
}
