// Stands in for JsonPath's package-private PredicatePathToken: an inline filter or the supplied
// placeholder predicates.
package u4;

public final class h_2 {
    public final Object predicates;

    public h_2(Object predicates) {
        this.predicates = predicates;
    }
}
