/*
 * Api.Client whose getService hands the operations their AuthService.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;

public interface AuthServiceClient extends Api.Client {
    AuthService getService() throws DeadObjectException;
}
