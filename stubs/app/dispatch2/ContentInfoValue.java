// Stands in for the media3-session value a controller command sets on the session.
package app.dispatch2;

public class ContentInfoValue {
}
