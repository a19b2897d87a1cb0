// Stands in for the shortened lifecycle callbacks the merged holder copy implements.
package app.media;

public interface Lifecycle {
    void onCreate();

    void start();

    void onContinueLoading(Event source);

    void shutdown();

    void flush();
}
