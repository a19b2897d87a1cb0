// Stands in for the immutable track queue and the track list the switch-task copy passes between
// media3's internals: CueList.of copies a list.
package lists

class CueList<E> private constructor(items: List<E>) : List<E> by items {
    companion object {
        @JvmStatic
        fun <E> of(items: List<E>): CueList<E> = CueList(items.toList())
    }
}

interface TrackList {
    fun tracks(): List<Any?>
}
