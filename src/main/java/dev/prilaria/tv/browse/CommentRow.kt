package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Comment

/** A row holding one comment. */
class CommentRow constructor(
	val comment: Comment,
	val pinned: Boolean,
) : Selectable
{
	/** The comment, as the sheet's focus restore reads it. */
	val item: Comment
		get() = comment
}
