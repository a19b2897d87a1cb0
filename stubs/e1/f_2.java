// Stands in for a library's internal countdown future (not a public class): run counts l down
// under the lock a, completing through a() at zero or failing through c below it; m freezes it.
package e1;

public class f_2 {
    public final Object a = new Object();
    public boolean m;
    public long l;
    public Exception error;

    public void a() {
        m = true;
    }

    public void c(Exception e) {
        error = e;
        m = true;
    }
}
