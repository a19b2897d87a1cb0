// Stands in for media3's DrmSessionManager crypto-type query as the dummy copy answers it.
package app.viewcompat;

public interface SecureFlagProvider {
    int requiresSecureFlag(app.format.EngineHolder drmInitData);
}
