// Stands in for a boxed id the merged holder copy collects in a set.
package app.dispatch2;

public final class IdHolder {
    public final int id;

    public IdHolder(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdHolder && ((IdHolder) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
