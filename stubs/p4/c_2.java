// Stands in for JsonPath's compiled filter expression; it keeps the real library's predicate.
package p4;

import com.jayway.jsonpath.Predicate;

public final class c_2 {
    public final Predicate predicate;

    public c_2(Predicate predicate) {
        this.predicate = predicate;
    }
}
