// Stands in for gson's private last-resort UnsafeAllocator, which cannot create any instance.
package b4;

import com.google.gson.internal.UnsafeAllocator;

public final class s_2 extends UnsafeAllocator {
    @Override
    public <T> T newInstance(Class<T> c) {
        throw new UnsupportedOperationException("Cannot allocate " + c);
    }
}
