// Thin type under the shortened name for the Kotlin standard library's synchronized lazy value:
// the initializer runs once, on the first read of getValue.
package r6;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class g_2<T> implements Lazy<T> {
    private final Lazy<T> delegate;

    public g_2(Function0<? extends T> initializer) {
        this.delegate = LazyKt.lazy(initializer);
    }

    @Override
    public T getValue() {
        return delegate.getValue();
    }

    @Override
    public boolean isInitialized() {
        return delegate.isInitialized();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
