// The name the sample helper uses for media3's ParsableByteArray.
package mediautil

typealias SampleData = androidx.media3.common.util.ParsableByteArray
