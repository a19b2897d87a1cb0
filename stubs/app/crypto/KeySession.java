// Stands in for media3's ExoMediaCrypto as the dummy DRM copy names it.
package app.crypto;

public interface KeySession {
}
