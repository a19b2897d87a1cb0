/*
 * Describes an image attached to a comment: URL, width, height and whether it animates.
 */
package dev.prilaria.tv.content

data class CommentImage(val url: String, val width: Int, val height: Int, val animated: Boolean)
