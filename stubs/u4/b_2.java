// Stands in for JsonPath's package-private ArrayPathToken: an index or slice operation.
package u4;

public final class b_2 {
    public final Object operation;

    public b_2(Object operation) {
        this.operation = operation;
    }
}
