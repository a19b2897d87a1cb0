/*
 * The reply thread open in the comment sheet: the comment whose replies are shown and the pager of
 * those replies, which is null for a comment without replies.
 */
package comments

import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.PagingController

class CandidateLookup {
    var comment: Comment? = null
    var paging: PagingController? = null
}
