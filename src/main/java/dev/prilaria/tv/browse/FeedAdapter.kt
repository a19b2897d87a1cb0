/*
 * Adapter for a VideoGrid video feed. Positions 0 to items.size-1 hold the items, followed by at
 * most one footer row whose view type follows footerState. Binding near the end calls
 * loadMoreGate, so scrolling drives paging. updateItems swaps the list, keeps indexById in step,
 * and chooses between notifyDataSetChanged() and ranged notifications. Subclasses supply the card holder, holder
 * creation wires focus, click, long-click and key handling, and recycling undoes the animated
 * focus state.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.account.SwitchClickListener
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.Skeleton
import java.util.HashMap

abstract class FeedAdapter constructor(
	@JvmField val idSelector: Function1<Any?, Any?>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	@JvmField
	var cardBinder: Function2<Any?, Any?, Any?>? = null

	@JvmField
	var metaBinder: Function2<Any?, Any?, Any?>? = null

	@JvmField
	var rowBinder: Function2<Any?, Any?, Any?>? = null

	@JvmField
	var onRetry: ((Video) -> Any?)? = null

	@JvmField
	var onVideoOpen: ((Video) -> Any?)? = null

	@JvmField
	var grid: VideoGrid? = null

	/**
	 * Holds the focused card; it is cleared when that card's holder is detached in q.
	 */
	@JvmField
	val focusTracker: CardFocusController

	@JvmField
	var loadMoreGate: Function0<Any?>

	@JvmField
	var prefetchGate: Function0<Any?>

	@JvmField
	var reloadGate: Function0<Any?>

	/** The reload, as a footer's retry click runs it. */
	val onAction: Function0<Any?>
		get() = reloadGate

	@JvmField
	var items: List<Any?>

	/**
	 * Maps item id to position in the current items list; only updateItems writes it.
	 */
	@JvmField
	val indexById: HashMap<Any?, Int>

	/**
	 * NONE means there is no footer row, so c() equals items.size.
	 */
	@JvmField
	var footerState: LoadState

	init {
		focusTracker = CardFocusController()
		loadMoreGate = { Unit }
		prefetchGate = { Unit }
		reloadGate = { Unit }
		this.items = emptyList()
		this.indexById = HashMap<Any?, Int>()
		footerState = LoadState.NONE
		setHasStableIds(true)
	}

	@Override
	override fun getItemCount(): Int {
		// For example, 10 items with a LOADING footer give 11.
		return items.size + if (footerState == LoadState.NONE) 0 else 1
	}

	@Override
	override fun getItemId(position: Int): Long {
		// Item ids are the id string's hash shifted left, so their low bit is 0, while footer ids
		// have their low bit set to 1, so the two never collide. The footer id also changes with
		// its state: ordinal 2 gives 5.
		return if (isItemPosition(position)) (idSelector.invoke(items.get(position)) as String).hashCode().toLong() shl 1
		else (footerState.ordinal.toLong() shl 1) or 1L
	}

	@Override
	override fun getItemViewType(position: Int): Int {
		// View types are 0 for a card, 1 for loading, 3 for more, and 2 for every other footer
		// state.
		return if (isItemPosition(position)) 0
		else if (footerState == LoadState.LOADING) 1 else if (footerState == LoadState.MORE) 3 else 2
	}

	@Override
	override fun onAttachedToRecyclerView(view: RecyclerView) {
		grid = view as VideoGrid
	}

	@Override
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val isCard = holder is BaseViewHolder<*>
		if (isCard) (holder as BaseCardHolder).bind(position, items.get(position))
		else {
			val a1 = holder.itemView
			val skeleton = a1 as? Skeleton
			if (skeleton != null) {
				val grid = this.grid
				skeleton.fixedColumns = if (grid == null) 4 else grid.getColumns()
			}
		}
		val grid = this.grid
		// Calls loadMoreGate when a bound position is within two rows of the end, using 4 columns
		// when no grid is attached. With 40 items and 4 columns, positions 32 and up trigger it,
		// and so does the footer position.
		if (position >= items.size - (if (grid == null) 4 else grid.getColumns()) * 2) loadMoreGate.invoke()
	}

	@Override
	override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(group.getContext())
		when (viewType) {
			0 -> {
				val f0 = createVideoHolder(inflater, group)
				val a1 = f0.itemView
				val c = lambdas.BranchLambda(6, f0, this)

				val view = a1.findViewById<View?>(R.id.cover_frame)
				val view1 = a1.findViewById<View?>(R.id.cover_sheen)
				val view2 = a1.findViewById<View?>(R.id.avatar)
				val view3 = a1.findViewById<TextView?>(R.id.title)
				val view4 = a1.findViewById<TextView?>(R.id.meta)
				// The ring target is the cover frame when present, otherwise the avatar, each with
				// its own shape; with neither, no tag is set.
				if (view != null) {
					a1.setTag(R.id.focus_ring_target, view)
					FadeInterpolator.setRingShape(a1, 14.0f, 0.0f)
				} else if (view2 != null) {
					a1.setTag(R.id.focus_ring_target, view2)
					FadeInterpolator.setRingShape(a1, -1.0f, 2.0f)
				}
				val color = a1.context.getColor(R.color.text)
				val color1 = a1.context.getColor(R.color.text_card_idle)
				val color2 = a1.context.getColor(R.color.text_soft)
				val color3 = a1.context.getColor(R.color.muted_card_idle)
				val density = a1.getResources().getDisplayMetrics().density
				a1.setOnFocusChangeListener(
					FocusHighlightListener(
						density, view, view1, view3, color, color1, view4, color2, color3, c
					)
				)
				a1.setOnClickListener(BrowseClickListener2(0, this, f0))
				a1.setOnLongClickListener(ItemLongClickListener(this, f0))
				a1.setOnKeyListener(KeyListener(0, this, f0))
				return f0
			}
			1 -> {
				return PlaceholderViewHolder(inflater.inflate(R.layout.item_feed_loading, group, false))
			}
			else -> {
				// Types 3 and 2 share the retry button and its click listener; only type 3
				// relabels it to load more.
				val view = inflater.inflate(
					if (viewType == 3) R.layout.item_feed_more else R.layout.item_feed_failed, group, false
				)
				val holder = PlaceholderViewHolder(view)
				val view1 = view.findViewById<View>(R.id.retry)
				FadeInterpolator.attachRing(view1)
				val onFocusChangeListener = view1.onFocusChangeListener
				view1.setOnFocusChangeListener(ScaleFocusListener(onFocusChangeListener, 1.04f))
				if (viewType == 3) {
					view1.findViewById<TextView>(R.id.label).setText(R.string.feed_load_more)
					view1.contentDescription = group.getContext().getString(R.string.feed_load_more)
				}
				view1.setOnClickListener(SwitchClickListener(1, this))
				return holder
			}
		}
	}

	@Override
	override fun onDetachedFromRecyclerView(view: RecyclerView) {
		// The identity check keeps a detach from some other RecyclerView from clearing the current
		// grid.
		if (grid === view) grid = null
	}

	@Override
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		val skeleton = holder.itemView.findViewById<Skeleton?>(R.id.skeleton)
		skeleton?.startShimmer()
	}

	@Override
	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		val a1 = holder.itemView
		val j = focusTracker
		// The tracker is cleared when its card leaves the window, so it never keeps pointing at a
		// detached view.
		if (a1 === j.focusedCard) j.clear()
		val f0 = holder as? BaseCardHolder
		f0?.setActive(false)
		a1.findViewById<Skeleton?>(R.id.skeleton)?.stopShimmer()
	}

	@Override
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		// A reused view could otherwise keep its focused look, so animations are cancelled and
		// scale, translation, Z, sheen alpha and text colors are reset to idle.
		val f0 = holder as? BaseCardHolder
		f0?.onRecycled()
		val a1 = holder.itemView
		a1.animate().cancel()
		a1.scaleX = 1.0f
		a1.scaleY = 1.0f
		a1.translationY = 0.0f
		a1.setTranslationZ(0.0f)
		val view = a1.findViewById<View?>(R.id.cover_frame)
		if (view != null) {
			view.animate().cancel()
			view.setTranslationZ(0.0f)
		}
		val view1 = a1.findViewById<View?>(R.id.cover_sheen)
		if (view1 != null) {
			view1.animate().cancel()
			view1.setAlpha(0.0f)
		}
		val view2 = a1.findViewById<TextView?>(R.id.title)
		view2?.setTextColor(a1.context.getColor(R.color.text_card_idle))
		val view3 = a1.findViewById<TextView?>(R.id.meta)
		view3?.setTextColor(a1.context.getColor(R.color.muted_card_idle))
	}

	/** The footer state, as the detail page's callbacks name it. */
	val loadState: LoadState
		get() = footerState

	/** True while the footer row holds a focusable button: load more, or retry after a failure. */
	val showLoadingFooter: Boolean
		get() = footerState == LoadState.MORE || footerState == LoadState.FAILED

	/** The card binder under the name the library page sets it by. */
	var onClickListener: Function2<Any?, Any?, Any?>?
		get() = cardBinder
		set(value) {
			cardBinder = value
		}

	/** What a click on a card runs: the card binder, with the item and the card view. */
	val onItemClick: Function2<Any?, Any?, Any?>?
		get() = cardBinder

	/** Drops the pending focus callback, so a preview does not start for a card being opened. */
	fun beforeItemClick() {
		focusTracker.clear()
	}

	abstract fun createVideoHolder(inflater: LayoutInflater, group: ViewGroup): BaseCardHolder

	fun isItemPosition(i: Int): Boolean {
		return i >= 0 && i < items.size
	}

	fun getIdAt(i: Int): String? {
		val o = items.getOrNull(i)
		return if (o != null) idSelector.invoke(o) as String? else null
	}

	/** The id at [i], as the detail page names it. */
	fun idAt(i: Int): String? = getIdAt(i)

	/** Shows [state], as the detail page names updateItems. */
	fun submit(state: ItemsState, more: Boolean, footerWhenEmpty: Boolean) = updateItems(state, more, footerWhenEmpty)

	fun indexOfId(id: String): Int {
		val num = indexById.get(id)
		// Returns -1 for an id that is not in the current list.
		return if (num == null) -1 else num
	}

	fun updateItems(x: ItemsState, z: Boolean, z1: Boolean) {
		val old = items
		val p1 = footerState
		this.items = x.items
		// A footer appears only when the list is non-empty or z1 is true. Status ordinal 4 gives
		// MORE when z is true and NONE otherwise, 5 gives LOADING, 6 gives FAILED, and any other
		// ordinal gives NONE.
		if (!items.isEmpty() || z1) when (x.status.ordinal) {
			4 -> footerState = if (z) LoadState.MORE else LoadState.NONE
			5 -> footerState = LoadState.LOADING
			6 -> footerState = LoadState.FAILED
			else -> footerState = LoadState.NONE
		}
		else footerState = LoadState.NONE

		val g = this.items == old
		// i1 is true when the update only appends: either g holds, or the new list starts with the
		// whole old list. In that case indexById keeps its old entries and only new positions are
		// added.
		val i1 = (g || items.size >= old.size && items.subList(0, old.size) == old)
		val o = indexById
		if (!i1) o.clear()
		val i2 = if (i1) old.size else 0
		for (i3 in i2 until items.size) {
			o.put(idSelector.invoke(items.get(i3)), i3)
		}

		// When the update is not an append, notifyDataSetChanged() is called instead of the ranged calls.
		if (!i1) notifyDataSetChanged()
		else if (items.size != old.size || p1 != footerState) {
			if (p1 != LoadState.NONE) notifyItemRangeRemoved(old.size, 1)
			if (items.size > old.size) notifyItemRangeInserted(old.size, items.size - old.size)
			if (footerState != LoadState.NONE) notifyItemRangeInserted(items.size, 1)
		}
	}
}
