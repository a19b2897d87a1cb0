/*
 * One playable answer of a stream lookup: the player response it came from and the stream built
 * from it.
 */
package lookup

class CandidateLookup(@JvmField val info: Any?, @JvmField val stream: Any?) {
    // The names the lookup task reads these by.
    val k: Any? get() = info
    val l: Any? get() = stream
}
