// Stands in for media3's MediaLoadData as the analytics copy's secondary constructor takes it.
package eventinfo;

public class EventData {
}
