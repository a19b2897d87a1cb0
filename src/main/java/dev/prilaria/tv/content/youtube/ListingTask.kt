/*
 * The library's history list. Kind 2 reads the guest history kept on this device (one stored row a
 * line, newest first as written) as one page; kind 3 asks the content service for the signed-in
 * account's history group, which the loader pages through.
 */
package dev.prilaria.tv.content.youtube

import android.content.SharedPreferences
import dev.prilaria.tv.content.ItemPage

class ListingTask(val repository: MediaItemRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        2 -> {
            val guest = repository.contentRepository
            val rows = (guest.store?.target as SharedPreferences?)?.getString("videos", null).orEmpty()
            ItemPage(rows.lineSequence().mapNotNull { guest.decode(it) }.toList(), null)
        }
        else -> repository.contentService().history
    }
}
