/*
 * Describes one stream format by MIME type and bitrate; url and codec may be null.
 */
package dev.prilaria.tv.content

class StreamFormat(val url: String?, val mimeType: String, val bitrate: Int, val codec: String?)
