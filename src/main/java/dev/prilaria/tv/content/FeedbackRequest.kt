/*
 * Holds a feedback owner with an optional panel, channel id and two optional feedback values.
 */
package dev.prilaria.tv.content

data class FeedbackRequest(
    val owner: String,
    val notInterested: String?,
    val notChannel: String?,
    val panel: PanelInfo?,
    val channelId: String?,
) {
    override fun toString() =
        "Feedback(owner=$owner, notInterested=$notInterested, notChannel=$notChannel, panel=$panel, channelId=$channelId)"
}
