// Stands in for the shortened list holder that ComponentHolder's page stack is kept in: the pages
// live in the list a, which the shell copies read as pages; the int argument is not used.
package a8;

import java.util.ArrayList;
import java.util.List;

public final class r_2 {
    public final List<Object> a = new ArrayList<>();

    public r_2(int unused) {
    }

    /** The pages under the name the shell copies read. */
    public List<Object> getPages() {
        return a;
    }
}
