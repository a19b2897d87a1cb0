// MultiTypeCallback's name for media3's public CuesWithTiming.
package subtitle

typealias SampleChunk = androidx.media3.extractor.text.CuesWithTiming
