/*
 * The subscription library's deferred steps that take one string: kinds 0, 2 and 3 are the
 * account guard a page load runs first (the string is the account key the load was asked for),
 * kind 1 reads one channel's videos (the string is the channel id) for the loader to page through.
 */
package dev.prilaria.tv.content.youtube

class ChannelLoaderTask(
    val repository: LibraryRepository,
    val argument: String?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> repository.contentService().getChannelObserve(argument as String)
        // A load asked for another account, or for none, fails with SIGN_IN_REQUIRED.
        else -> repository.requireAccount(argument)
    }
}
