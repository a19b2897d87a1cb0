/*
 * The videos left queued (marked) when the player closed, with the account they were queued under;
 * first is told whether the list is non-empty, which shows or hides the rail's queue entry.
 */
package shared

import dev.prilaria.tv.content.Video

class SlotHolder(@JvmField val first: Any?) {
    @JvmField val second: Any? = ArrayList<Video>()

    /** The account id the videos belong to. */
    @JvmField var third: Any? = null

    @Suppress("UNCHECKED_CAST")
    val videos: ArrayList<Video>
        get() = second as ArrayList<Video>

    val accountId: String?
        get() = third as String?

    /** The callback told whether the list is non-empty. */
    val target: Any?
        get() = first

    /**
     * The list of [accountId]'s videos, changed in place by its callers; a list kept for another
     * account is dropped first.
     */
    fun setCurrentName(accountId: String?): ArrayList<Video> {
        if (third != accountId) {
            videos.clear()
            third = accountId
        }
        return videos
    }

    fun itemsFor(accountId: String?): ArrayList<Video> = setCurrentName(accountId)

    /* The root dispatchers' names for the queued videos, their sheet's selection and the callback. */
    val items: ArrayList<Video>
        get() = videos
    @JvmField var selected: Any? = null
    fun listFor(accountId: String?): ArrayList<Video> = setCurrentName(accountId)
    val onChanged: Any?
        get() = first

    @Suppress("UNCHECKED_CAST")
    fun onChanged(nonEmpty: Boolean) {
        (first as (Boolean) -> Unit).invoke(nonEmpty)
    }
}
