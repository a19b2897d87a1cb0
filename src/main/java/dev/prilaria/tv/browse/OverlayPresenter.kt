/*
 * Builds overlay sheets for the browse screens and fills card text. There is a one-row confirm
 * sheet, a scrollable text sheet that can carry a timestamps button, and menu rows added to a
 * focus scope. Rows and buttons share the same focus ring and a small scale-on-focus effect. Every
 * text write goes through setTextIfChanged, so a view is only updated when its content actually
 * differs.
 */
package dev.prilaria.tv.browse

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener

object OverlayPresenter {
	@JvmStatic
	fun showUnsubscribeConfirm(
		overlays: OverlayHost,
		opener: View,
		channel: String,
		confirmed: Function0<Any?>,
	) {
		val sheet = RowSheet(overlays, 1)
		val context = opener.getContext()
		val title = context.getString(R.string.unsubscribe_confirm_title)
		val e1 = SwitchTask(14, sheet, confirmed)
		val label = context.getString(R.string.channel_unsubscribe)
		val a = OverlayPresenter.sentinel
		// The channel name is put in its slot only when it is not blank; otherwise null goes
		// there.
		RowSheet.setContent(
			sheet, title, listOf(
				RowItem(
					a,
					label,
					null,
					R.drawable.ic_remove,
					null,
					false,
					e1,
					116,
				)
			), null, if (!channel.isBlank()) channel else null, context.getString(
				R.string.unsubscribe_confirm_hint
			), 4
		)
		RowSheet.open(sheet, opener, null, null, 14)
	}

	/** The unsubscribe confirmation, as the card menus and the channel button ask for it. */
	@JvmStatic
	fun confirm(overlays: OverlayHost, opener: View, channel: String?, confirmed: Function0<Any?>) =
		showUnsubscribeConfirm(overlays, opener, channel ?: "", confirmed)

	/**
	 * Channel c is kept only when z is true, the channel is not blank, and the subtitle starts
	 * with neither the channel plus " • " nor the channel plus " · ".
	 */
	@JvmStatic
	fun bindVideoMeta(meta: TextView, badge: TextView, video: Video, z: Boolean, z1: Boolean) {
		val i = video.views
		val u2 = video.channel
		var c: String?
		if (!z || u2.isBlank() || i != null && i.startsWith(
				u2 + " • "
			) || i != null && i.startsWith(u2 + " · ")
		) c = null
		else c = u2
		val f = video.published
		// The published text is used only when there is no subtitle or when the subtitle does not
		// contain that text.
		var s: String? = if (f != null && (i == null || !i.contains(
				f, false
			))
		) f else null
		// With a subtitle, s becomes the subtitle alone, or card_meta(subtitle, published) when
		// both are present.
		if (i != null) s = if (s == null) i
		else meta.context.getString(R.string.card_meta, i, s)
		// Without a channel, s is used, then feedback, then an empty string. For example, channel
		// "A" with subtitle "1M views" and published "2d" gives "A" on one line and card_meta("1M
		// views", "2d") on the next.
		c = if (c == null) s ?: video.cardFacts ?: "" else if (s != null) if (i == null) meta.context.getString(
			R.string.card_meta, c, s
		)
		else c + "\n" + s
		else c
		setTextIfChanged(meta, c)
		// A finished video shows the watched badge even when z1 is set; z1 alone shows the resume
		// badge, and otherwise the badge is hidden.
		when {
			video.isNearEnd(video.progressSec) -> {
				val string = badge.context.getString(R.string.badge_watched)
				setTextIfChanged(badge, string)
				badge.setBackgroundResource(R.drawable.bg_badge)
				badge.setTextColor(badge.context.getColor(R.color.text_card_idle))
				badge.visibility = View.VISIBLE
			}
			z1 -> {
				val string = badge.context.getString(R.string.badge_resume)
				setTextIfChanged(badge, string)
				badge.setBackgroundResource(R.drawable.bg_badge_resume)
				badge.setTextColor(badge.context.getColor(R.color.on_focus))
				badge.visibility = View.VISIBLE
			}
			else -> {
				badge.visibility = View.GONE
			}
		}
	}

	/**
	 * Negative input is clamped to 0, and hours are shown only when nonzero. For example, 3725
	 * gives h=1, m=2, sec=5, which formats as "1:02:05", while 65 formats as "01:05".
	 */
	@JvmStatic
	fun formatDuration(seconds: Int): String {
		val s = if (seconds < 0) 0 else seconds
		val h = s / 3600
		val m = s % 3600 / 60
		val sec = s % 60
		val sb = StringBuilder()
		if (h > 0) sb.append(h).append(':')
		if (m < 10) sb.append('0')
		sb.append(m).append(':')
		if (sec < 10) sb.append('0')
		sb.append(sec)
		return sb.toString()
	}

	@JvmStatic
	fun setTextIfChanged(view: TextView, value: String) {
		// TextUtils.equals compares content, so an equal string skips the setText call.
		if (!TextUtils.equals(view.text, value)) view.text = value
	}

	/**
	 * The timestamps button is created only when timestamps is non-empty; otherwise the sheet
	 * holds just the title, body and scroll. A scrollTo of 0 skips the posted scroll.
	 */
	@JvmStatic
	fun showTextSheet(
		host: OverlayHost,
		opener: View,
		title: String,
		body: String,
		timestamps: List<Cue>,
		target: TimestampTarget,
		scrollTo: Int,
		focusActions: Boolean,
	) {
		val inflater = LayoutInflater.from(host.context)
		val sheet = inflater.inflate(R.layout.view_text_sheet, host, false)
		sheet.findViewById<TextView>(R.id.title).setText(title)
		sheet.findViewById<TextView>(R.id.body).setText(body)
		val scroll = sheet.findViewById<ScrollView>(R.id.scroll)
		FadeInterpolator.attachRing(scroll)
		val group: ViewGroup = sheet.findViewById<FrameLayout>(R.id.text_actions)
		val button: View?
		if (timestamps.isEmpty()) {
			button = null
		} else {
			val item = inflater.inflate(R.layout.item_menu, group, false)
			// A generated id is needed because the scroll view's nextFocusUpId points at this
			// button.
			item.id = View.generateViewId()
			FadeInterpolator.attachRing(item)
			val onFocusChangeListener = item.onFocusChangeListener
			item.setOnFocusChangeListener(ScaleFocusListener(onFocusChangeListener, 1.02f))
			item.nextFocusDownId = scroll.id
			item.findViewById<TextView>(R.id.label).setText(R.string.detail_timestamps)
			item.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_chapters)
			item.setOnClickListener(
				TimestampsClickListener(host, sheet, scroll, item, timestamps, opener, target, title, body)
			)
			group.addView(item)
			button = item
		}
		// Focus links run both ways: the button's down goes to the scroll and the scroll's up goes
		// to the button.
		if (button != null) {
			scroll.setOnKeyListener(KeyListener(2, scroll, button))
			scroll.nextFocusUpId = button.id
		}
		host.showPanel(sheet, opener, SheetFocusPicker(focusActions, button, scroll))
		// The scroll is posted only after the sheet has been handed to showPanel.
		if (scrollTo != 0) {
			scroll.post { scroll.scrollTo(0, scrollTo) }
		}
	}

	/**
	 * Inflates one menu row into scope with the focus ring and a 1.02 focus scale. Its label and
	 * icon come from the action, and MenuItemClickListener handles clicks.
	 */
	@JvmStatic
	fun addMenuItem(inflater: LayoutInflater, scope: FocusScope, host: OverlayHost, opener: View, action: BinderToken) {
		val item = inflater.inflate(R.layout.item_menu, scope, false)
		FadeInterpolator.attachRing(item)
		val onFocusChangeListener = item.onFocusChangeListener
		item.setOnFocusChangeListener(ScaleFocusListener(onFocusChangeListener, 1.02f))
		item.findViewById<TextView>(R.id.label).setText(action.label)
		item.findViewById<ImageView>(R.id.icon).setImageResource(action.icon)
		item.setOnClickListener(MenuItemClickListener(host, opener, action, 0))
		scope.addView(item)
	}

	/**
	 * A single shared object, passed as the first argument of the confirm row's RowItem.
	 */
	@JvmField
	val sentinel: Any = Any()

	/** The key of the unsubscribe confirmation row, as the channel popup names it. */
	val unsubscribeKey: Any
		get() = sentinel
}
