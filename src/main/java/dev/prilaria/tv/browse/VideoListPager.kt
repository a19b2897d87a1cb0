/*
 * Holds paging state for a video list. videoList is a PagingController that maps results through a
 * ResultMapper and fetches pages with a ContinuationRequest built from this pager and the starting
 * token.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.shell.OverlayHost
import comments.CandidateLookup
import app.mapping.ResultMapper
import androidx.recyclerview.widget.LinearLayoutManager.SavedState as CursorState

class VideoListPager(
    @JvmField
    val overlays: OverlayHost,
    val repository: YouTubeContentRepository,
    token: String,
) {
    var callbacks: CommentSheet? = null
    var session: CandidateLookup? = null
    var cursor: CursorState? = null
    var token: String? = null

    val videoList = PagingController(
        ResultMapper<Any?>(11),
        ContinuationRequest(this, token, 0)
    )

}
