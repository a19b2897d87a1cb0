// Stands in for androidx.activity's back-callback stack as the back-dispatch copy drives it: the
// registered callbacks i and the enabled ones j, the in-progress callback k with its state b and
// event l; a registers a callback, g recomputes the enabled set.
package d3;

import java.util.ArrayList;
import java.util.List;

public final class e {
    public final List<Object> i = new ArrayList<>();
    public final List<Object> j = new ArrayList<>();
    public Object k;
    public int b;
    public Object l;

    public void a(Object dispatcher, Object callback, int priority) {
        if (priority < 0 || priority > i.size()) {
            i.add(callback);
        } else {
            i.add(priority, callback);
        }
        g();
    }

    public void g() {
        j.clear();
        j.addAll(i);
    }
}
