// Stands in for the shortened result callbacks the merged holder copy implements.
package app.listener;

public interface Listener {
    void onResult(Object result);

    void onFailure(Throwable error);
}
