/*
 * Gathers a video's full details: the Video itself plus description, counts, chapters, rating and
 * optional strings for comments and further related items.
 */
package dev.prilaria.tv.content

data class VideoDetails(val video: Video,
                        val description: String,
                        val views: String?,
                        val related: List<Video>,
                        val chapters: List<Any>,
                        val likes: Long?,
                        val rating: ContentPair,
                        val comments: String?,
                        val relatedNext: String?)
