/*
 * Runs one of two jobs picked by kind, casting its three stored values and two arguments to the
 * types that job needs. For kind 0 it reads a WatchNextLoader's cached branches and fetches the
 * first branch's next page, under the sign-in service monitor when the snapshot has an account. It
 * then rebuilds the branch list, maps the page to videos and returns them with a token from
 * storeBranches. Any other kind appends a byte chunk to a file and reports the running total.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.browse.BrowseFlowCallback
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.Video
import java.io.FileOutputStream
import java.io.Serializable
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/** Two-argument function whose work is chosen by [kind]: `0` continues the
  * newest cached branch of a [WatchNextLoader] and maps its next page; any
  * other kind writes a downloaded chunk and reports the running byte count.
  */
class PageLoaderFunction(
    val target: Any?,
    val value: Serializable?,
    val extra: Any?,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val loader = target as WatchNextLoader
                val requestKey = value as String
                val cacheKey = extra as String
                val scope = p1 as LoadScope
                val snapshot = p2 as LoadSnapshot
                // Only the lookup runs while holding the cache's monitor; the entry is used after
                // the lock is released.
                val cached = synchronized(loader.branchCache) {
                    loader.branchCache.get(cacheKey) as CachedBranches?
                }
                // The cached branches only serve the same request and snapshot.
                val entry = cached?.takeIf { it.requestKey == requestKey && it.snapshot == snapshot }
                    ?: throw WatchNextLoader.createUnavailable()
                // Only the first branch advances on a call; the rest keep their order behind it.
                val branch = entry.branches.first()
                val accountId = snapshot.accountId
                // A snapshot without an account fetches directly. A signed-in one runs the account
                // checks, checkAuth and the fetch as one block inside the service's monitor.
                val group: MediaGroup? = if (accountId == null) {
                    loader.watchNextHolder.value.watchNextService.continueGroup(branch.group)
                } else {
                    val requestKind = RequestKind.RELATED
                    val service = YouTubeSignInService.instance()
                    val startedAt = SystemClock.elapsedRealtime()
                    synchronized(service!!) {
                        scope.checkActive()
                        SystemClock.elapsedRealtime()
                        // The signed-in account must still be the snapshot's one,
                        // before and after refreshing the auth.
                        if (AccountIds.idOf(service.selectedAccount) != accountId) {
                            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                        }
                        service.checkAuth()
                        if (AccountIds.idOf(service.selectedAccount) != accountId) {
                            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                        }
                        scope.checkActive()
                        SystemClock.elapsedRealtime()
                        try {
                            loader.watchNextHolder.value.watchNextService.continueGroup(branch.group)
                        } finally {
                            if (SystemClock.elapsedRealtime() - startedAt + scope.waitMillis > 250L) {
                                requestKind.toString()
                            }
                        }
                    }
                }
                if (group == null) {
                    throw WatchNextLoader.createUnavailable()
                }
                // A branch without an unseen next page is dropped; otherwise it is
                // replaced by one at the new page.
                val nextPageKey = group.nextPageKey
                // Example: key "p3" with seen {"p1","p2"} keeps the branch. A null, blank or
                // already seen key such as "p2" ends it, so pages that point back to earlier ones
                // cannot loop.
                val nextKey = if (nextPageKey != null && !nextPageKey.isBlank() && !branch.seen.contains(nextPageKey)) {
                    nextPageKey
                } else {
                    null
                }
                // With branches [A, B], an unseen key gives [A', B], where A' holds the new group
                // and A's seen set plus the key. Otherwise the result is [B], and a one-branch
                // list becomes empty.
                val branches = if (nextKey == null) {
                    entry.branches.drop(1)
                } else {
                    buildList {
                        add(BranchState(group, branch.seen + nextKey))
                        addAll(entry.branches.subList(1, entry.branches.size))
                    }
                }
                // A null item list gives an empty page, not an error.
                val mediaItems = group.mediaItems ?: emptyList()
                val mapper = loader.videoMapper
                val videos = ArrayList<Video>()
                for (item in mediaItems) {
                    // Items the mapper returns null for are skipped.
                    val video = VideoMapper.toVideoWithFeedback(mapper.ownerProvider.current() as String?, item)
                    if (video != null) {
                        videos.add(video)
                    }
                }
                // The rebuilt list is stored under the same request key and snapshot, and the
                // token returned is paired with the videos.
                val token = loader.storeBranches(requestKey, snapshot, branches)
                return ItemPage(videos, token)
            }
            else -> {
                val output = target as FileOutputStream
                val written = value as Ref.LongRef
                val onProgress = extra as BrowseFlowCallback
                val buffer = p1 as ByteArray
                val count = p2 as Int
                // Only the first count bytes are written, so a partly filled read buffer is
                // handled.
                output.write(buffer, 0, count)
                // The LongRef is shared across calls. For example, chunks of 8192 and then 4000
                // bytes report 8192 and then 12192.
                written.element += count.toLong()
                onProgress.invoke(written.element)
                return Unit
            }
        }
    }
}
