// Stands in for media3's internal player-view update hooks as the shortened copy uses them: g, h, i
// and j each refresh one part of the view through a().
package r0;

public class b0_2 {
    public final Part g = new Part();
    public final Part h = new Part();
    public final Part i = new Part();
    public final Part j = new Part();

    public static class Part {
        public void a() {
        }
    }
}
