/*
 * Packs three unrelated callbacks into one function object: a watch-later result, a history-toggle
 * result and a cast-status update. Each public constructor stores its typed arguments in eight
 * untyped slots, in an order that differs per mode, and invoke casts them back according to mode.
 * The two result modes drop outdated results when the account has changed, and mode 1 also when
 * its sheet has closed; the cast mode redraws the switch, labels and focus from each status.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ConnectionState
import dev.prilaria.tv.content.ContinuationMode
import dev.prilaria.tv.content.PhoneCastStatus
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.library.HistoryManagement
import dev.prilaria.tv.settings.SettingRows
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.TvSwitch
import dev.prilaria.tv.ui.UiHelper
import kotlin.jvm.internal.Ref

/**
 * Slot meaning depends on mode; a public constructor's argument order does not always match the
 * slot order, so the casts in invoke must follow the this(...) calls.
 */
class ScopedCallback private constructor(
	private val host: Any?,
	private val target: Any?,
	private val key: Any?,
	private val onSuccess: Any?,
	private val onFailure: Any?,
	private val view: Any?,
	private val payload: Any?,
	private val mode: Int,
) : (Any?) -> Unit {

	constructor(
		presenter: BrowsePresenter,
		account: Pair<*, *>,
		videoId: String,
		onSuccess: (() -> Unit)?,
		onFailure: (() -> Unit)?,
		view: View,
		title: String,
	) : this(presenter, account, videoId, onSuccess, onFailure, view, title, 0)

	constructor(
		repository: HistoryManagement,
		sheet: RowSheet,
		videoId: String?,
		pending: Ref.BooleanRef,
		resetMenu: Ref.ObjectRef<*>,
		inFlight: Ref.ObjectRef<*>,
		swapActions: Ref.ObjectRef<*>,
	) : this(sheet, repository, videoId, inFlight, pending, swapActions, resetMenu, 1)

	constructor(
		sw: TvSwitch,
		titleView: TextView,
		labelView: TextView,
		codeView: TextView,
		panel: SettingRows,
		anchor: View,
		fallback: View,
	) : this(sw, titleView, labelView, panel, fallback, anchor, codeView, 2)

	/** Mode 0: watch-later result, 1: history toggle result, 2: cast status. */
	@Suppress("UNCHECKED_CAST")
	override fun invoke(v: Any?) {
		when (mode) {
			0 -> {
				val presenter = host as BrowsePresenter
				val account = target as Pair<*, *>
				val videoId = key as String
				val onSuccess = onSuccess as (() -> Unit)?
				val onFailure = onFailure as (() -> Unit)?
				val view = view as View
				val title = payload as String
				val result = v as Result<*>
				// The pending entry is removed first, so it is cleared even when the result is
				// dropped below.
				presenter.pendingWatchLater.remove(account)
				// Reflect the outcome only while this browse instance
				// still holds the same account (not across a swap).
				if (presenter.session.accountState.current()?.id != videoId) {
					return
				}
				if (result.isFailure) {
					onFailure?.invoke()
					// The toast is skipped when the view has left the window or is hidden.
					if (view.isAttachedToWindow && view.isShown) {
						UiHelper.showToast(view, R.string.watch_later_remove_failed)
					}
				} else {
					// Every registered reaction receives the title before onSuccess runs.
					for (reaction in presenter.pending) (reaction as (Any?) -> Any?).invoke(title)
					onSuccess?.invoke()
				}
			}

			1 -> {
				val sheet = host as RowSheet
				val videoId = key as String?
				val repository = target as HistoryManagement
				val resetMenu = payload as Ref.ObjectRef<Any?>
				val inFlight = onSuccess as Ref.ObjectRef<Any?>
				val pending = onFailure as Ref.BooleanRef
				val swapActions = view as Ref.ObjectRef<Any?>
				val result = v as Result<*>
				// A result arriving after the sheet closed, or for a different account, changes
				// nothing.
				if (!sheet.isShowing) {
					return
				}
				val currentId = (repository.source as YouTubeContentRepository).accountState.current()?.id
				if (videoId != currentId) {
					return
				}
				// All three refs are updated before swapActions runs so the swap reads the new
				// state; a failure leaves inFlight null and pending true.
				resetMenu.element = null
				inFlight.element = result.getOrNull()
				pending.element = result.isFailure
				(swapActions.element as (Any?) -> Any?).invoke(null)
			}

			else -> {
				val sw = host as TvSwitch
				val titleView = target as TextView
				val labelView = key as TextView
				val codeView = payload as TextView
				val panel = onSuccess as SettingRows
				val anchor = view as View
				val fallback = onFailure as View
				val status = v as PhoneCastStatus
				val code = status.code
				val enabled = status.phase != ConnectionState.OFF
				// The switch is only touched when its state disagrees with the phase.
				if (sw.checked != enabled) sw.setChecked(enabled, false)
				titleView.setText(
					when (status.phase) {
						ConnectionState.OFF -> R.string.cast_off
						ConnectionState.CONNECTING -> R.string.cast_connecting
						ConnectionState.RECONNECTING -> R.string.cast_reconnecting
						ConnectionState.WAITING -> R.string.cast_waiting
						ConnectionState.CONNECTED -> R.string.cast_connected
					},
				)
				labelView.text = code
				// The code label is hidden whenever the status has no code.
				labelView.visibility = if (code != null) View.VISIBLE else View.GONE
				codeView.text = when (status.codeRequest) {
					ContinuationMode.NONE -> ""
					ContinuationMode.LOADING -> (panel.target as FocusScope).context.getString(R.string.cast_loading_code)
					ContinuationMode.FAILED -> (panel.target as FocusScope).context.getString(R.string.cast_code_failed)
				}
				// Focus moves to fallback before the anchor is set to GONE, so a focused anchor
				// does not take the focus away with it when it disappears.
				if (status.phase == ConnectionState.OFF && anchor.hasFocus()) fallback.requestFocus()
				anchor.visibility = if (status.phase != ConnectionState.OFF) View.VISIBLE else View.GONE
			}
		}
	}
}
