// Stands in for media3-session's legacy MediaSessionImplApi21 as the media-button copy reaches it:
// the controller wrapper it delegates to.
package app.compat;

public class SessionWrapper {
    public Object delegate;
}
