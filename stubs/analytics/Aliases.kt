// MultiTypeCallback's names for media3's public analytics types (AnalyticsListener.EventTime and
// AnalyticsListener.Events).
package analytics

typealias ViewHandle = androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
typealias BatchHolder = androidx.media3.exoplayer.analytics.AnalyticsListener.Events
