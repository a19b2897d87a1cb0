// MultiTypeCallback's names for media3's public Player and FlagSet.
package mediacommon

typealias EngineRef = androidx.media3.common.Player
typealias FlagBits = androidx.media3.common.FlagSet
