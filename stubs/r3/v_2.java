// Stands in for Guava's package-private Suppliers.MemoizingSupplier (the serializable memoizing
// supplier); memoizes through the public Suppliers.memoize.
package r3;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import java.io.Serializable;

public final class v_2 implements Supplier<Object>, Serializable {
    private final Supplier<?> delegate;

    public v_2(Supplier<?> delegate) {
        this.delegate = Suppliers.memoize(delegate);
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
