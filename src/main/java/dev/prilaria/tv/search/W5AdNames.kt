// Names that ActionDispatcher (case 5) uses for SearchHistory's store.
package dev.prilaria.tv.search

import app.PrefsStore

val SearchHistory.host: PrefsStore get() = store
