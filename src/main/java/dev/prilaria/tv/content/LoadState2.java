/*
 * Status of a paged list. PagingController and its listeners read the ordinals: IDLE 0,
 * LOADING 1, FAILED 2, EMPTY 3, MORE 4 (another page can be loaded), APPENDING 5,
 * APPEND_FAILED 6 and END 7.
 */
package dev.prilaria.tv.content;

public enum LoadState2 {
    IDLE,
    LOADING,
    FAILED,
    EMPTY,
    MORE,
    APPENDING,
    APPEND_FAILED,
    END;

    /** The same statuses under the names some callers use. */
    public static final LoadState2 ERROR = FAILED;
    public static final LoadState2 LOADED = MORE;
    public static final LoadState2 LOADING_MORE = APPENDING;
    public static final LoadState2 APPEND_ERROR = APPEND_FAILED;
}
