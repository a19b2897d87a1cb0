// Stands in for gson's private UnsafeAllocator that calls ObjectInputStream.newInstance.
package b4;

import com.google.gson.internal.UnsafeAllocator;
import java.lang.reflect.Method;

public final class r_2 extends UnsafeAllocator {
    private final Method newInstance;

    public r_2(Method newInstance) {
        this.newInstance = newInstance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T newInstance(Class<T> c) throws Exception {
        return (T) newInstance.invoke(null, c, Object.class);
    }
}
