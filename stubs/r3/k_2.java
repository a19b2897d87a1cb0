// Stands in for a shortened one-argument function interface of the library copies.
package r3;

public interface k_2 {
    Object apply(Object input);
}
