// Stands in for the download tracker copy's request: the URI it names.
package app.util;

public final class TrackRequest {
    public final String uri;

    public TrackRequest(String uri) {
        this.uri = uri;
    }
}
