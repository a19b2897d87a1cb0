package dev.prilaria.tv.content

/**
 * Pairs a Video with a notification's message, optional sent text, owner and hide tokens.
 */
data class Notification(val video: Video,
                        val message: String,
                        val sent: String?,
                        val owner: String,
                        val hideTokens: List<Any>)
