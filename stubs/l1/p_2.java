// Stands in for the private state of media3's DefaultTrackSelector that its spatializer callback
// reads: f.A0 is the parameter flag, h the spatializer state and a the listener to invalidate.
package l1;

public class p_2 {
    public final Parameters f = new Parameters();
    public app.dispatch.i0_2 h;
    public w_2 a;

    public static class Parameters {
        public boolean A0;
    }
}
