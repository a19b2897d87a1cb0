// Stands in for media3's MediaLoadData and LoadEventInfo as the switch-task copy passes them on.
package formats

class MediaFormat2

class MediaRequest
