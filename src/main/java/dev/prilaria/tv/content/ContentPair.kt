/*
 * The user's rating of a video: none, liked or disliked.
 */
package dev.prilaria.tv.content

enum class ContentPair {
    NONE,
    LIKE,
    DISLIKE,
}
