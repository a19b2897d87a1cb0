// MultiTypeCallback's names for media3's public track-selection types.
package mediacommon

typealias SelectionParams = androidx.media3.common.TrackSelectionParameters
typealias TrackGroupInfo = androidx.media3.common.TrackGroup
typealias TrackOverride = androidx.media3.common.TrackSelectionOverride
