// MultiTypeCallback's names for media3's public TrackSelector and TrackSelector.Factory.
package selection

typealias SelectorFactory = androidx.media3.exoplayer.trackselection.TrackSelector.Factory
typealias SelectorHandle = androidx.media3.exoplayer.trackselection.TrackSelector
