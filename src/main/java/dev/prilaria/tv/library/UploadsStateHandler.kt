/*
 * Serves three library-page jobs, chosen by kind. Kind 0 defers a callback through the presenter.
 * Kind 1 turns a My videos load result into the stored and shown visibility of that row. Any other
 * kind selects an id in the router feed.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.browse.runAfter
import app.dispatch.get
import app.dispatch.put

class UploadsStateHandler(private val owner: LibraryPage, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(r: Any?) {
        when (kind) {
            0 -> {
                val after = r as () -> Unit
                owner.presenter.runAfter(after)
            }
            1 -> {
                // The My videos load settled: update the stored presence flag
                // and the row's visibility.
                val r2 = r as ItemsState
                val l = owner.myVideosPresence
                val value = r2.status
                val hasOne = r2.items.isNotEmpty()
                val n = owner.userId
                val view = l.store
                var visible: Boolean? = null
                if (n != null) {
                    // Ordinals 0–2 leave visibility unknown, 3 hides the row, and 4–7 show it only
                    // when items exist. For example, user u1, ordinal 5 and three items give true,
                    // which is stored under uploads:u1 unless that value is already true.
                    visible = when (value.ordinal) {
                        0, 1, 2 -> null
                        4, 5, 6, 7 -> if (hasOne) true else null
                        3 -> false
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (visible != null) {
                        val account = "uploads:".plus(n)
                        if (view.get(account) != visible) {
                            view.put(mapOf(account to visible))
                        }
                    }
                }
                if (visible != null) owner.setMyVideosVisible(visible)
            }
            else -> {
                val r3 = r as String
                owner.panel.setSelectedId(owner.router, r3)
            }
        }
    }
}
