package app.auth;

import api.ClientInterface;

/**
 * Type that operations cast their client to in buildTask to reach AuthService.
 */
public interface AuthServiceClient extends ClientInterface {
    AuthService getService();
}
