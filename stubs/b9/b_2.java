// Stands in for slf4j's event level as the shortened event-recording logger copy stores it.
package b9;

public final class b_2 {
    public final String name;

    public b_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
