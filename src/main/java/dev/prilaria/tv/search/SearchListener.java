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

    // The keyboard's names for the same calls.

    /** A key press: code -5 deletes one code point, any other code types text. */
    default void onKey(String text, int code) {
        if (code == -5) {
            onLoadEnd();
        } else if (text != null) {
            onQueryChanged(text);
        }
    }

    default void onDeleteCodePoint() {
        onLoadEnd();
    }

    default void onQueryCleared() {
        onSearchOpened();
    }

    default void onSearch() {
        onLoadStart();
    }

    default void onSubmit() {
        onLoadStart();
    }

    default void startVoiceSearch() {
        onSearchClosed();
    }

    default void startSystemSearch() {
        onError();
    }

    /** The keyboard's icon key, which is the voice key. */
    default void onIconKey() {
        startVoiceSearch();
    }
}
