// Stands in for media3's package-private TTML marker span: text it covers is removed from a cue.
package captions

class CaptionSpan
