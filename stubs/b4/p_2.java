// Stands in for gson's private UnsafeAllocator that calls sun.misc.Unsafe.allocateInstance.
package b4;

import com.google.gson.internal.UnsafeAllocator;
import java.lang.reflect.Method;

public final class p_2 extends UnsafeAllocator {
    private final Object unsafe;
    private final Method allocate;

    public p_2(Object unsafe, Method allocate) {
        this.unsafe = unsafe;
        this.allocate = allocate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T newInstance(Class<T> c) throws Exception {
        return (T) allocate.invoke(unsafe, c);
    }
}
