/*
 * Filters asynchronous load results by account. The key is the user id captured when the request
 * started, and on delivery it must still equal both the page's userId and the current account id.
 * For example, with key a and the page switched to b, the result becomes UNAVAILABLE. With key
 * null, no user and no account, the result passes through. All three kinds apply the same check.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

/** Passes a result on only while its account is still the active one; otherwise reports UNAVAILABLE. */
class ResultGuard(private val key : String?, private val owner: LibraryPage, private val callback : (Result<Any?>) -> Unit, private val kind: Int) : (Any?) -> Unit  {
    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val result = value as Result<Any?>
        val vAlue : Boolean
        when(kind){
            0 -> {
                // Both comparisons use !=, so a null key matches a null user or account.
                vAlue = key != owner.userId || key != (owner.source as YouTubeContentRepository).accountStore.current()?.id
                if (vAlue) {
                    callback.invoke(Result.failure(ContentException(ErrorKind.UNAVAILABLE)))
                }else{
                    callback.invoke(result)
                }
            }
            1 -> {
                vAlue = key != owner.userId || key != (owner.source as YouTubeContentRepository).accountStore.current()?.id
                if (vAlue) {
                    callback.invoke(Result.failure(ContentException(ErrorKind.UNAVAILABLE)))
                }else{
                    callback.invoke(result)
                }
            }
            else -> {
                vAlue = key != owner.userId || key != (owner.source as YouTubeContentRepository).accountStore.current()?.id
                if (vAlue) {
                    callback.invoke(Result.failure(ContentException(ErrorKind.UNAVAILABLE)))
                }else{
                    callback.invoke(result)
                }
            }
        }
    }

}
