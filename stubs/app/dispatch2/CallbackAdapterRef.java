// Stands in for the media3-session media-items command the session copy hands to CallbackAdapter.
package app.dispatch2;

public class CallbackAdapterRef {
}
