package dev.prilaria.tv.content

/** One comment in a video's comment thread. */
data class Comment(val id: String,
                   val author: String,
                   val avatar: String?,
                   val byUploader: Boolean,
                   val text: String,
                   val marks: List<Any>,
                   val image: CommentImage?,
                   val published: String?,
                   val likes: String?,
                   val replyCount: String?,
                   val replies: String?,
                   val pinned: Boolean,
                   val hearted: Boolean,
                   val repliesToken: String?)
