// Stands in for the listener type the DRM copies register; the dummy copy ignores it.
package app.events;

public interface EventSink {
}
