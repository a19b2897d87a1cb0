/*
 * One page of the notifications menu as NotificationParser reads it: the entries in response order
 * and the token of the next page.
 */
package dev.prilaria.tv.content.youtube

/** One notification entry; [interactions] are the serialized interaction requests to send back. */
data class NotificationItem(
    val videoId: String,
    val message: String,
    val sentTime: String?,
    val isShort: Boolean,
    val interactions: List<String>,
) {
    // The names the notification list reads these values under.
    val id: String get() = videoId
    val link: String? get() = sentTime
    val isRead: Boolean get() = isShort
    val thumbnails: List<String> get() = interactions
}

data class NotificationPage(val items: List<NotificationItem>, val continuation: String?)

typealias NotificationsResponse = NotificationPage
