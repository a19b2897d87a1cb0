// Stands in for RxJava's Consumer under the shortened name the callback copy implements (RxJava's
// own interface would need a non-null value where the copy takes any).
package rxfunc;

public interface ItemConsumer<T> {
    void accept(T value) throws Exception;
}
