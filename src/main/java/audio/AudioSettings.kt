/*
 * The player's loudness reading and whether levelling is on, as the stats panel shows them.
 */
package audio

/** [loudness] is the stream's Loudness, or null when it has none. */
data class AudioSettings(@JvmField val loudness: Any?, @JvmField val leveling: Boolean)
