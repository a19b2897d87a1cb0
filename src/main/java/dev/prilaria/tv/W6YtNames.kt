/* The shared loader's paged reads under the names the library dispatch branches call them by. */
package dev.prilaria.tv

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.loadPage
import support.MainThreadLoader

/** One page for [scope]: [request]'s groups, or the group behind [continuation], mapped by [mapper]. */
fun MainThreadLoader.fetch(
    scope: String?,
    continuation: String?,
    done: Function1<*, *>,
    mapper: (MediaItem) -> Any?,
    request: () -> Any?,
): CancelFlag = loadPage(continuation, done, mapper, scope, null, request)

/** As [fetch], with [guard] run first (it fails the page by throwing). */
fun MainThreadLoader.fetchPaged(
    continuation: String?,
    done: Function1<*, *>,
    mapper: (MediaItem) -> Any?,
    scope: String?,
    guard: () -> Any?,
    request: () -> Any?,
): CancelFlag = loadPage(continuation, done, mapper, scope, guard, request)
