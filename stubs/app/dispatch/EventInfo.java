// Stands in for media3's listener event a consumer copy delivers.
package app.dispatch;

public class EventInfo {
}
