// Stands in for gson's EnumSet constructor (kind 0): a new empty EnumSet of the type's element enum.
package app.construct;

import com.google.gson.internal.ObjectConstructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class TypedAdapter implements ObjectConstructor<Object> {
    public final int kind;
    public final Type type;

    public TypedAdapter(int kind, Type type) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object construct() {
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return EnumSet.noneOf((Class) element);
            }
        }
        // Throws IllegalArgumentException here, whereas gson's EnumSet constructor throws
        // JsonIOException with this message.
        throw new IllegalArgumentException("Invalid EnumSet type: " + type);
    }
}
