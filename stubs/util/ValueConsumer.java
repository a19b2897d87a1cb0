// Stands in for media3's Consumer under the shortened name the callback copy implements.
package util;

public interface ValueConsumer<T> {
    void accept(T value);
}
