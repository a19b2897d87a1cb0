// Stands in for the media3-session request a controller sends (the custom command and its args).
package app.dispatch2;

public class SessionRequest {
}
