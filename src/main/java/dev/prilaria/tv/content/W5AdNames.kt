// Names that ActionDispatcher (case 11, keepCached) uses for PagingController's fields.
package dev.prilaria.tv.content

val PagingController.loading: Boolean get() = loadingRequested

var PagingController.reloadPending: Boolean
    get() = refreshOnFirst
    set(value) { refreshOnFirst = value }

/** ChannelPage's name (ActionDispatcher case 9) for the state's status. */
val ItemsState.loadState: LoadState2 get() = status
