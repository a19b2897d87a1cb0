// Stands in for gson's private UnsafeAllocator that calls ObjectStreamClass.newInstance with a
// constructor id.
package b4;

import com.google.gson.internal.UnsafeAllocator;
import java.lang.reflect.Method;

public final class q_2 extends UnsafeAllocator {
    private final Method newInstance;
    private final int constructorId;

    public q_2(Method newInstance, int constructorId) {
        this.newInstance = newInstance;
        this.constructorId = constructorId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T newInstance(Class<T> c) throws Exception {
        return (T) newInstance.invoke(null, c, constructorId);
    }
}
