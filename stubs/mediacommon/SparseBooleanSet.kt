// The name the format helper uses for media3's Format.Builder.
package mediacommon

typealias SparseBooleanSet = androidx.media3.common.Format.Builder
