// Stands in for the listener a consumer copy delivers an event to.
package app.dispatch;

public interface EventListener {
    void onEvent(EventInfo event);
}
