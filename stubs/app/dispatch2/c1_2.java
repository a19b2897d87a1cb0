// Stands in for JsonPath's ArraySliceOperation as the compiler copy builds it: from, to and the
// operation (1 from, 2 to, 3 between).
package app.dispatch2;

public final class c1_2 {
    public final Integer from;
    public final Integer to;
    public final int operation;

    public c1_2(Integer from, Integer to, int operation, int unused) {
        this.from = from;
        this.to = to;
        this.operation = operation;
    }
}
