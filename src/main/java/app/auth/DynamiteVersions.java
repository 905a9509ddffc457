/*
 * Process-wide version cache that ModuleLoader fills once, where -1 means not yet computed.
 */
package app.auth;

public abstract class DynamiteVersions {
    static int localVersion = -1;
    static int remoteVersion = -1;
}
