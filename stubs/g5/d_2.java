// Stands in for media3's private DefaultExtractorsFactory.ExtensionLoader: b looks up the
// extension extractor's constructor.
package g5;

import java.lang.reflect.Constructor;

public final class d_2 {
    public final String className;
    public final Class<?>[] parameterTypes;

    public d_2(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    public Constructor<?> b() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getConstructor(parameterTypes);
    }
}
