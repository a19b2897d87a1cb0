// Stands in for Guava's package-private Suppliers.NonSerializableMemoizingSupplier; memoizes
// through the public Suppliers.memoize.
package r3;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class w_2 implements Supplier<Object> {
    private final Supplier<?> delegate;

    public w_2(Supplier<?> delegate) {
        this.delegate = Suppliers.memoize(delegate);
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
