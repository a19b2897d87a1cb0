// Stands in for a media3 internal holder: while c.k is set, run tells a.k's C1 a state change.
package p0;

public class b_2 {
    public final Flag c = new Flag();
    public final Owner a = new Owner();

    public static class Flag {
        public boolean k;
    }

    public static class Owner {
        public Target k;
    }

    public interface Target {
        void C1(int state, boolean flag);
    }
}
