// MultiTypeCallback's names for media3's public MediaLoadData and MediaPeriodId.
package mediasource

typealias LoadData = androidx.media3.exoplayer.source.MediaLoadData
typealias PeriodKey = androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
