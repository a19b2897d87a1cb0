// Stands in for a media3 internal video-frame holder: run calls u on its i.
package p1;

public class d_2 {
    public Target i;

    public interface Target {
        void u();
    }
}
