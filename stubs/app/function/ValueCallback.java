// Stands in for the one-argument callback the dispatch copy hands a result to.
package app.function;

public interface ValueCallback {
    Object invoke(Object value);
}
