// The name the extractor helpers use for media3's TrackOutput.
package extractor

typealias EventSink = androidx.media3.extractor.TrackOutput
