// Stands in for the Kotlin standard library's shortened read-only list view: a list that reads
// through to the wrapped list and cannot be changed through itself.
package m7;

import java.util.AbstractList;
import java.util.List;

public final class f_2 extends AbstractList<Object> {
    private final List<?> delegate;

    public f_2(List<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
