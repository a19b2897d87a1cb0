/* Names MainActivity gives to members of the repository's classes. */
package dev.prilaria.tv.content.youtube

/** MainActivity's name for the DeArrow branding cache, whose listeners hear of each resolved video id. */
val YouTubeContentRepository.branding: dev.prilaria.tv.content.SessionCache
    get() = deArrowService
