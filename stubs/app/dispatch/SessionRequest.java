// Stands in for a media3 DRM type the dummy DRM copy names only in signatures.
package app.dispatch;

public interface SessionRequest {
}
