// Stands in for the holder of the download tracker copy: the service whose target is the tracker.
package app.util;

public final class TrackHolder {
    public final Service service;

    public TrackHolder(Service service) {
        this.service = service;
    }

    public static final class Service {
        public Object target;
    }
}
