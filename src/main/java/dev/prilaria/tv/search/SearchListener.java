/*
 * Receives search load, query, busy, open, close and error notifications.
 */
package dev.prilaria.tv.search;

public interface SearchListener {

    void onLoadStart();

    void onLoadEnd();

    void onQueryChanged(String query);

    void setBusy(boolean busy);

    void onSearchOpened();

    void onSearchClosed();

    void onError();
}
