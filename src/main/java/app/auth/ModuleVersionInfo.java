package app.auth;

import java.util.Map;

/**
 * The versions of the local and remote auth modules that ModuleLoader found, with their features.
 */
final class ModuleVersionInfo {
    final int localVersion;
    final int remoteVersion;
    final Map features;

    ModuleVersionInfo(int localVersion, int remoteVersion, Map features) {
        this.localVersion = localVersion;
        this.remoteVersion = remoteVersion;
        this.features = features;
    }
}
