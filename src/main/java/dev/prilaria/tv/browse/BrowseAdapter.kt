/*
 * Backs several kinds of list with one adapter: the `kind` value picks a branch in every override,
 * and `source` holds the model that branch casts to. The branches are a comment sheet of comment
 * rows plus a trailing load-more row (0), subscription tiles (1), licence entries (2), option rows
 * (3), and a concatenation of sub-adapters run through a ChannelSearchSource controller (any other
 * value). In the concatenating mode, global positions, view types and ids are mapped to each
 * sub-adapter's local ones. Each binding records which wrapper owns the holder, and recycle,
 * failed-recycle and relative-position calls look that record up, so a holder must be bound before
 * those calls reach it.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.ui.busy
import app.dispatch.DispatchTask
import h3.ChannelSearchSource
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.ViewTypeStore
import dev.prilaria.tv.R
import dev.prilaria.tv.account.AccountRowClickListener
import dev.prilaria.tv.account.ClickAction
import dev.prilaria.tv.content.BitmapCache
import dev.prilaria.tv.content.Emoji
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.StyleSpan2
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.player.AnimatorUpdateHandler
import dev.prilaria.tv.settings.LicenseEntry
import dev.prilaria.tv.settings.SettingRowViewHolder
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.LayerTypeResetListener
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.RowViewHolder
import dev.prilaria.tv.ui.ScaleFocusListener
import androidx.recyclerview.widget.ConcatAdapter.Config as AdapterConfig
import h3.AdapterWrapper
import androidx.recyclerview.widget.RecyclerView.Adapter as BaseAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder as ServiceAccess
import h3.StableIdStorage
import java.lang.ref.WeakReference
import java.util.IdentityHashMap
import kotlin.math.min
import kotlin.math.roundToInt
import lambdas.IndexedCallback
import images.load

@Suppress("UNCHECKED_CAST")
class BrowseAdapter : BaseAdapter<ServiceAccess> {
	/**
	 * Values 0 to 3 select the fixed list types; any other value falls through to the
	 * concatenating branches, which require `source` to be a ChannelSearchSource.
	 */
	val kind: Int
	/**
	 * Never checked against `kind` when stored; every override casts it, so a mismatched pairing
	 * fails with a ClassCastException on first use.
	 */
	val source: Any

	/**
	 * General form: the caller supplies a matching kind and source.
	 */
	constructor(kind: Int, source: Any) : super() {
		this.kind = kind
		this.source = source
	}

	/**
	 * Licence list mode: the list is kept as given and read by index in onBindViewHolder.
	 */
	constructor(items: List<LicenseEntry>) : super() {
		kind = 2
		source = items
	}

	/**
	 * Concatenating mode: creates a controller tied to this adapter, then appends each given
	 * sub-adapter in order.
	 */
	constructor(config: AdapterConfig, adapters: Array<out BaseAdapter<out ServiceAccess>>) : super() {
		kind = 4
		val list = adapters.asList()
		source = ChannelSearchSource(this, config)
		for (adapter in list) {
			val controller = source as ChannelSearchSource
			val wrappers = controller.wrappers
			// The insert index is the current wrapper count, so each adapter lands after the ones
			// added before it.
			val size = wrappers.size
			if (size < 0 || size > wrappers.size) {
				throw IndexOutOfBoundsException("Index must be between 0 and ${wrappers.size}. Given:$size")
			}
			// Stable id mode 1 means no stable ids; in any other mode every sub-adapter must
			// report stable ids or construction throws.
			if (controller.stableIdMode != 1) {
				if (!adapter.hasStableIds()) {
					throw IllegalArgumentException("All sub adapters must have stable ids when stable id mode is ISOLATED_STABLE_IDS or SHARED_STABLE_IDS")
				}
			} else if (adapter.hasStableIds()) {
				// With stable ids disabled, a sub-adapter that has them only produces a warning.
				Log.w("ConcatAdapter", "Stable ids in the adapter will be ignored as the ConcatAdapter is configured not to have stable ids")
			}
			// Identity search over the existing wrappers, used by the duplicate check below.
			var index = -1
			for (j in 0 until wrappers.size) {
				if (wrappers[j].adapter === adapter) {
					index = j
					break
				}
			}
			// An adapter that is already wrapped is not added twice
			val existing = if (index == -1) null else wrappers[index]
			if (existing != null) continue
			// The wrapper shares the controller's view type store and gets its own stable id
			// lookup from the shared storage, so local ids and view types are translated into one
			// global space.
			val wrapper = AdapterWrapper(
				adapter,
				controller,
				controller.viewTypeStorage as ViewTypeStore,
				(controller.stableIdStorage as StableIdStorage).createStableIdLookup()
			)
			wrappers.add(size, wrapper)
			// Every RecyclerView still held by a live weak reference gets an attach callback on
			// the new sub-adapter; cleared references are skipped.
			for (reference in controller.attachedRecyclerViews) {
				val view = reference.get()
				if (view != null) adapter.onAttachedToRecyclerView(view)
			}
			// The inserted range starts after all items of earlier wrappers; with earlier wrappers
			// of 3 and 4 items and a new one of 5, positions 7 to 11 are reported.
			if (wrapper.itemCount > 0) {
				(controller.concatAdapter as BrowseAdapter).notifyItemRangeInserted(controller.countItemsBefore(wrapper), wrapper.itemCount)
			}
			// Re-evaluated after each addition, because the policy depends on the full set of
			// sub-adapters.
			controller.calculateAndUpdateStateRestorationPolicy()
		}
		// Runs after all sub-adapters are added: stable ids are on unless the controller's mode is
		// 1.
		setHasStableIds((source as ChannelSearchSource).stableIdMode != 1)
	}

	/**
	 * Kind 1 counts the channels plus one leading tile, plus one retry tile when channel loading
	 * failed; 4 channels with a failure give 6 items. The fallback branch sums the item counts of
	 * all wrappers.
	 */
	override fun getItemCount(): Int = when (kind) {
		0 -> (source as CommentSheet).items.size
		1 -> (source as SubscriptionsPage).let { it.channelItems.size + 1 + if (it.needsRefresh) 1 else 0 }
		2 -> (source as List<*>).size
		3 -> (source as RowSheet).items.size
		else -> (source as ChannelSearchSource).let { p -> p.wrappers.sumOf { it.itemCount } }
	}

	/**
	 * Resolves the global position to a wrapper and local position, asks that sub-adapter for its
	 * local id and maps it to a global id through the wrapper's stable id lookup.
	 */
	override fun getItemId(position: Int): Long = when (kind) {
		4 -> {
			val controller = source as ChannelSearchSource
			val found = controller.findWrapperAndLocalPosition(position)
			val wrapper = found.wrapper as AdapterWrapper
			val localId = wrapper.adapter.getItemId(found.localPosition)
			val id = wrapper.stableIdLookup.localToGlobal(localId)
			// The lookup result is cleared and handed back to the controller as its reusable
			// holder; the same reset follows every findWrapperAndLocalPosition call in this class.
			found.inUse = false
			found.wrapper = null
			found.localPosition = -1
			controller.reusableHolder = found
			id
		}

		else -> super.getItemId(position)
	}

	override fun getItemViewType(position: Int): Int = when (kind) {
		// Comment rows use view type 0 and every other entry uses 1, the value onCreateViewHolder
		// checks for the load-more layout.
		0 -> if ((source as CommentSheet).items[position] is CommentRow) 0 else 1
		// View types here are layout ids: the channel layout for positions 1 to the channel count,
		// the category layout for position 0 and for the trailing retry tile.
		1 -> (source as SubscriptionsPage).let { if (position in 1..it.channelItems.size) R.layout.item_subscription_channel else R.layout.item_nav_category }
		4 -> {
			val controller = source as ChannelSearchSource
			val found = controller.findWrapperAndLocalPosition(position)
			val wrapper = found.wrapper as AdapterWrapper
			// The lookup tuple holds the local-to-global map, the global-to-local map, the owning
			// wrapper and the shared view type store.
			val lookup = wrapper.viewTypeLookup
			val localType = wrapper.adapter.getItemViewType(found.localPosition)
			val localToGlobal = lookup.first as SparseIntArray
			val index = localToGlobal.indexOfKey(localType)
			val globalType: Int
			if (index > -1) {
				globalType = localToGlobal.valueAt(index)
			} else {
				// First time this local type is seen: reserve a new global type for it
				val storage = lookup.fourth as ViewTypeStore
				val owner = lookup.third as AdapterWrapper
				// Global types come from one shared counter, so equal local types from two
				// sub-adapters get different global types; with the counter at 5, local type 0
				// becomes 5 and the counter moves to 6. Both directions and the owner are recorded
				// so onCreateViewHolder can reverse the mapping.
				globalType = storage.nextViewType
				storage.nextViewType = globalType + 1
				(storage.wrappers as SparseArray<AdapterWrapper>).put(globalType, owner)
				localToGlobal.put(localType, globalType)
				(lookup.second as SparseIntArray).put(globalType, localType)
			}
			found.inUse = false
			found.wrapper = null
			found.localPosition = -1
			controller.reusableHolder = found
			globalType
		}

		else -> super.getItemViewType(position)
	}

	/**
	 * For the concatenating mode, uses the holder-to-wrapper record made at bind time; an unbound
	 * holder yields -1, and a local position outside the sub-adapter's range throws before the
	 * call is forwarded to it.
	 */
	override fun findRelativeAdapterPositionIn(adapter: BaseAdapter<out ServiceAccess>, holder: ServiceAccess, localPosition: Int): Int = when (kind) {
		4 -> {
			val controller = source as ChannelSearchSource
			val wrapper = (controller.binderLookup as IdentityHashMap<ServiceAccess, AdapterWrapper>)[holder]
			if (wrapper == null) {
				-1
			} else {
				val wrapped = wrapper.adapter
				val local = localPosition - controller.countItemsBefore(wrapper)
				val count = wrapped.getItemCount()
				if (local < 0 || local >= count) {
					throw IllegalStateException("Detected inconsistent adapter updates. The local position of the view holder maps to $local which is out of bounds for the adapter with size $count.Make sure to immediately call notify methods in your adapter when you change the backing dataviewHolder:${holder}adapter:${adapter}")
				}
				wrapped.findRelativeAdapterPositionIn(adapter, holder, local)
			}
		}

		else -> super.findRelativeAdapterPositionIn(adapter, holder, localPosition)
	}

	override fun onBindViewHolder(holder: ServiceAccess, position: Int) {
		val p = source
		when (kind) {
			0 -> {
				val p = p as CommentSheet
				val items = p.items
				val entry = items[position]
				when (entry) {
					is CommentRow -> {
						val holder = holder as CommentViewHolder
						val comment = entry.comment
						val expanded = entry.pinned
						val itemView = holder.itemView
						val repliesView = holder.repliesView
						val repliesIcon = holder.repliesIconView
						val likesView = holder.likesView
						val likesIcon = holder.likesIconView
						val image = holder.pictureView
						val text = holder.textView
						val res = holder.resources

						val author = comment.author
						val body = comment.text
						val hearted = comment.hearted

						// Runs before the new comment is assigned and before new image loads are
						// queued on the holder.
						holder.reset()
						holder.item = comment
						holder.authorView.text = author
						holder.pinnedView.visibility = if (comment.pinned) View.VISIBLE else View.GONE
						holder.byUploaderView.visibility = if (comment.byUploader) View.VISIBLE else View.GONE
						holder.publishedView.text = comment.published
						// Collapsed comments show at most 6 lines; expanded ones are unlimited.
						text.maxLines = if (expanded) Int.MAX_VALUE else 6
						text.visibility = if (body.isBlank()) View.GONE else View.VISIBLE
						val tasks = holder.pendingLoads
						val images = holder.images
						// Emoji images are sized to the text's line height, at least 1 pixel;
						// ascent -28 and descent 8 give 36.
						val fm = text.paint.fontMetricsInt
						var h = fm.descent - fm.ascent
						if (h < 1) h = 1
						val string = SpannableString(body)
						val missing = ArrayList<ThumbnailSpan>()
						for (sp in comment.marks) {
							when (sp) {
								is StyleSpan2 -> {
									// Bold and italic flags combine into one Typeface style; a
									// plain span adds no StyleSpan, and strikethrough is applied
									// independently.
									val style = if (sp.bold && sp.italic) Typeface.BOLD_ITALIC else if (sp.bold) Typeface.BOLD else if (sp.italic) Typeface.ITALIC else Typeface.NORMAL
									if (style != Typeface.NORMAL) string.setSpan(StyleSpan(style), sp.start, sp.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
									if (sp.strike) string.setSpan(StrikethroughSpan(), sp.start, sp.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
								}

								is Emoji -> {
									val url = sp.url
									// Emoji the font can draw itself need no image
									if (
										sp.standard &&
										PendingRegistry.registry.computeIfAbsent(sp.label) { key -> (key as String).isNotEmpty() && text.paint.hasGlyph(key) } as Boolean
									) continue
									val span = ThumbnailSpan(h, text.resources.getDimensionPixelSize(R.dimen.emoji_gap))
									// The cache key includes the size as well as the url, so the
									// same emoji at another line height is cached separately.
									span.icon = (images.third as BitmapCache).get(h.toString() + "×" + h + ' ' + url) as Bitmap?
									if (span.icon == null) {
										// Only spans without a cached bitmap get a url and are
										// queued for loading.
										span.label = url
										missing.add(span)
									}
									string.setSpan(span, sp.start, sp.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
								}
							}
						}
						text.text = string
						// One task per bind is added to the holder's pending loads: a no-op when
						// nothing is missing, otherwise one load per distinct url at h by h, whose
						// callback receives every span sharing that url along with the TextView.
						tasks.add(
							if (missing.isEmpty()) NoopTask(1)
							else CancelActions(0, missing.groupBy { it.label!! }.map { (key, value) -> images.load(key, h, h, IndexedCallback(12, value, text)) })
						)

						// The old avatar is cleared first, so a reused row shows no stale image
						// while the new one loads.
						holder.avatarView.setImageBitmap(null)
						comment.avatar?.let { url -> val size = holder.avatarSize; holder.loadImage(url, size, size, holder.avatarView, FadeInCallback(holder, 0)::invoke) }

						val picture = comment.image
						image.visibility = if (picture != null) View.VISIBLE else View.GONE
						image.setImageDrawable(null)
						if (picture != null) {
							val pictureWidth = picture.width
							val pictureHeight = picture.height
							val maxWidth = res.getDimensionPixelSize(if (expanded) R.dimen.comment_picture_full_width else R.dimen.comment_picture_width)
							val maxHeight = res.getDimensionPixelSize(if (expanded) R.dimen.comment_picture_full_height else R.dimen.comment_picture_height)
							// The picture is scaled to fit the box keeping its aspect ratio, each
							// side at least 1; 1200 by 800 in a 400 by 300 box uses scale 0.333
							// and gives 400 by 267. Unknown dimensions fall back to the full box.
							val (width, height) = if (pictureWidth > 0 && pictureHeight > 0) {
								val w = pictureWidth.toFloat()
								val hf = pictureHeight.toFloat()
								val scale = min(maxWidth / w, maxHeight / hf)
								val o = (w * scale).roundToInt().let { x -> if (x < 1) 1 else x }
								val i = (hf * scale).roundToInt().let { x -> if (x < 1) 1 else x }
								Pair(o, i)
							} else Pair(maxWidth, maxHeight)

							holder.imageWidth = width
							holder.imageHeight = height
							val layoutParams = image.layoutParams
							layoutParams.width = width
							layoutParams.height = height
							image.layoutParams = layoutParams
							holder.loadImage(picture.url, width, height, holder.pictureView, FadeInCallback(holder, 1)::invoke)
						}

						val likes = comment.likes
						// A null like count hides both the icon and the text.
						likesIcon.visibility = if (likes != null) View.VISIBLE else View.GONE
						likesView.visibility = likesIcon.visibility
						likesView.text = likes

						holder.heartedView.visibility = if (hearted) View.VISIBLE else View.GONE

						// Expanded comments never show a reply count.
						val replies = if (expanded) null else comment.replies
						repliesIcon.visibility = if (replies != null) View.VISIBLE else View.GONE
						repliesView.visibility = repliesIcon.visibility
						repliesView.text = replies

						// The whole stats row is hidden when there are no likes, no heart and no
						// reply count.
						holder.footerView.visibility = if (likes == null && !hearted && replies == null) View.GONE else View.VISIBLE
						val published = comment.published
						val likesText = likes?.let { res.getString(R.string.comments_likes, it) }
						val heartedText = res.getString(R.string.comments_hearted)
						// The spoken description joins only the non-null parts.
						itemView.contentDescription = listOfNotNull(author, published, body, likesText, if (hearted) heartedText else null, replies).joinToString("，")

						// A focused row that is rebound refreshes its focus state with the new
						// content.
						if (itemView.isFocused) holder.loadPicture()
					}

					is LoadMoreItem -> {
						val holder = holder as LoadMoreHolder
						val failed = entry.selected
						val loading = holder.loadingView
						loading.visibility = if (failed) View.GONE else View.VISIBLE
						holder.failedView.visibility = if (failed) View.VISIBLE else View.GONE
						// Any earlier pulse is cancelled first, so at most one animator runs per
						// holder.
						holder.animator?.cancel()
						// While not failed, the spinner's alpha pulses from 1 to 0.55 and back
						// every 900 ms without end, on a hardware layer; the listener gets the
						// previous layer type to restore.
						val animator = if (failed) {
							null
						} else {
							ValueAnimator.ofFloat(1f, 0.55f).apply {
								duration = 900L
								repeatMode = ValueAnimator.REVERSE
								repeatCount = ValueAnimator.INFINITE
								interpolator = FadeInterpolator.interpolator
								addUpdateListener(AnimatorUpdateHandler(3, loading))
								addListener(LayerTypeResetListener(loading, loading.layerType))
								loading.setLayerType(View.LAYER_TYPE_HARDWARE, null)
								start()
							}
						}
						holder.animator = animator
					}
				}

				// Request the next page when the end of the list comes near
				if (position >= items.size - 5) {
					// A pending reload's page takes precedence over the current page; with
					// neither, nothing is requested.
					val loader = p.host
					val reload = loader.session
					val page = (if (reload != null) reload.paging else loader.videoList) ?: return
					// The request is posted to the host rather than run during binding, and only
					// when the page reports more to load; with 20 items, binding any position from
					// 15 on triggers it.
					if (page.state.status == LoadState2.MORE) p.list.post(DispatchTask(15, p, page))
				}
			}

			// Payload-free binds of tiles do the full bind, including the avatar load.
			1 -> bindTile(holder as TileViewHolder, position)
			2 -> {
				val row = holder as SettingRowViewHolder
				val entry = (p as List<*>)[position] as LicenseEntry
				row.label.text = entry.module
				// The licence line is formatted from the licence name and url.
				row.value.text = row.itemView.context.getString(R.string.license_line, entry.version, entry.license)
			}

			3 -> {
				val rowHolder = holder as RowViewHolder
				val sheet = p as RowSheet
				val row = sheet.items[position]
				val maxLines = sheet.columnWidthDp
				val icon = rowHolder.icon
				val label = rowHolder.label
				val accessory = rowHolder.end
				val itemView = rowHolder.itemView
				val state = row.end
				val iconRes = row.icon
				val detail = row.detail
				val title = row.label
				val busy = row.busy
				rowHolder.inflightLoadingIndicator.visibility = if (busy) View.VISIBLE else View.GONE
				itemView.alpha = if (!row.enabled) 0.5f else 1f
				// A row is enabled only when it has an action and is not busy; disabled rows are
				// neither focusable nor clickable.
				val enabled = row.action != null && !busy
				itemView.isFocusable = enabled
				itemView.isClickable = enabled
				// In multi-line sheets, enabled labels are capped at maxLines and disabled ones
				// are unlimited; single-line sheets keep the label's line limit and fade disabled
				// labels to 0.6 instead.
				if (maxLines > 1) {
					label.maxLines = if (enabled) maxLines else Int.MAX_VALUE
				}
				label.text = title
				label.alpha = if (!enabled && maxLines <= 1) 0.6f else 1f
				itemView.contentDescription = listOfNotNull(title, detail).joinToString(" ")
				icon.visibility = if (iconRes != 0) View.VISIBLE else View.GONE
				if (iconRes != 0) icon.setImageResource(iconRes)
				val detailView = rowHolder.detail
				detailView.text = detail
				detailView.visibility = if (!detail.isNullOrEmpty()) View.VISIBLE else View.GONE
				// The accessory depends on the state's ordinal: 0 shows nothing, 1 a tinted check,
				// 2 a tinted chevron; any other ordinal throws.
				when (state.ordinal) {
					0 -> accessory.setImageDrawable(null)
					1 -> {
						accessory.setImageResource(R.drawable.ic_check)
						accessory.imageTintList = itemView.context.getColorStateList(R.color.tint_button)
					}

					2 -> {
						accessory.setImageResource(R.drawable.ic_chevron)
						accessory.imageTintList = itemView.context.getColorStateList(R.color.tint_chevron)
					}

					else -> throw NoWhenBranchMatchedException()
				}
				itemView.isActivated = state == OptionState.CHECK
			}

			else -> {
				// Records which wrapper owns the holder before delegating, so later recycle,
				// failure and relative-position calls can find the sub-adapter.
				val controller = p as ChannelSearchSource
				val found = controller.findWrapperAndLocalPosition(position)
				(controller.binderLookup as IdentityHashMap<ServiceAccess, AdapterWrapper>)[holder] = found.wrapper as AdapterWrapper
				val wrapper = found.wrapper as AdapterWrapper
				wrapper.adapter.bindViewHolder(holder, found.localPosition)
				found.inUse = false
				found.wrapper = null
				found.localPosition = -1
				controller.reusableHolder = found
			}
		}
	}

	override fun onBindViewHolder(holder: ServiceAccess, position: Int, payloads: MutableList<Any>) {
		when (kind) {
			// With payloads, tiles only refresh selection and live or new marks, without reloading
			// the avatar; an empty payload list does the full bind.
			1 -> (holder as TileViewHolder).let { if (payloads.isNotEmpty()) updateTileState(it, position) else bindTile(it, position) }
			else -> super.onBindViewHolder(holder, position, payloads)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceAccess {
		val p = source
		return when (kind) {
			0 -> {
				p as CommentSheet
				val loader = p.host
				val inflater = LayoutInflater.from(parent.context)
				// View type 1 is the load-more row, whose retry button gets its own listener; all
				// other types inflate a comment row.
				if (viewType == 1) {
					val view = inflater.inflate(R.layout.item_comment_more, parent, false)
					val t = LoadMoreHolder(view)
					t.retryButton.setOnClickListener(ClickAction(2, p))
					t
				} else {
					val view = inflater.inflate(R.layout.item_comment, parent, false)
					FadeInterpolator.addRoundedFocusRing(view, 14f, 0f)
					val images = loader.repository.imageCache
					val t = CommentViewHolder(view, images)
					// Comment rows get a rounded focus ring, a click listener and a key listener
					// bound to the sheet.
					view.setOnClickListener(DispatchingClickListener(t, loader, p, 1))
					view.setOnKeyListener(KeyHandler(0, p))
					t
				}
			}

			// The view type is itself a layout id and is inflated directly; focus scales the tile
			// to 102.5 percent.
			1 -> LayoutInflater.from(parent.context).inflate(viewType, parent, false).let { view ->
				FadeInterpolator.addFocusRing(view)
				view.onFocusChangeListener = ScaleFocusListener(view.onFocusChangeListener, 1.025f)
				TileViewHolder(view)
			}

			2 -> LayoutInflater.from(parent.context).inflate(R.layout.item_license, parent, false).also { FadeInterpolator.addFocusRing(it) }.let { view -> SettingRowViewHolder(view) }
			3 -> {
				val p = p as RowSheet
				p.inflater.inflate(R.layout.item_sheet_row, parent, false).also {
					FadeInterpolator.addFocusRing(it)
					it.onFocusChangeListener = ScaleFocusListener(it.onFocusChangeListener, 1.02f)
				}.let { view ->
					val lines = p.columnWidthDp
					// Multi-line sheets size rows in dp converted by density; at density 2 that is
					// an 8 px bottom margin, 96 px minimum height, 28 by 20 px padding and 8 px
					// extra line spacing.
					if (lines > 1) {
						val d = view.resources.displayMetrics.density
						view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = (4 * d).toInt() }
						view.minimumHeight = (48 * d).toInt()
						val h = (14 * d).toInt(); val r = (10 * d).toInt()
						view.setPadding(h, r, h, r)
						view.findViewById<TextView>(R.id.label).apply { maxLines = lines; setLineSpacing(d * 4f, 1f) }
					}
					val t = RowViewHolder(view)
					view.setOnClickListener(BrowseClickListener2(10, t, p))
					t
				}
			}

			else -> {
				val controller = p as ChannelSearchSource
				// Maps the global type back to its wrapper through the shared store, then to the
				// local type; an unknown global type throws IllegalArgumentException, and one
				// missing from the wrapper's map throws IllegalStateException.
				val wrapper = ((controller.viewTypeStorage as ViewTypeStore).wrappers as SparseArray<AdapterWrapper>).get(viewType)
					?: throw IllegalArgumentException("Cannot find the wrapper for global view type $viewType")
				val lookup = wrapper.viewTypeLookup
				val globalToLocal = lookup.second as SparseIntArray
				val index = globalToLocal.indexOfKey(viewType)
				if (index < 0) {
					throw IllegalStateException("requested global type $viewType does not belong to the adapter:" + (lookup.third as AdapterWrapper).adapter)
				}
				wrapper.adapter.onCreateViewHolder(parent, globalToLocal.valueAt(index))
			}
		}
	}

	override fun onViewAttachedToWindow(holder: ServiceAccess) {
		when (kind) {
			// Attach events are forwarded to the sub-adapter that getWrapper returns for this
			// holder.
			4 -> (source as ChannelSearchSource).getWrapper(holder).adapter.onViewAttachedToWindow(holder)
			else -> Unit
		}
	}

	override fun onFailedToRecycleView(holder: ServiceAccess): Boolean = when (kind) {
		// A comment row that cannot be recycled has its fade animations cancelled and alpha
		// restored; false is returned either way.
		0 -> with(holder as? CommentViewHolder) {
			if (this != null) {
				avatarView.animate().cancel()
				avatarView.alpha = 1f
				pictureView.animate().cancel()
				pictureView.alpha = 1f
			}
			false
		}

		4 -> (source as ChannelSearchSource).let { p ->
			val lookup = p.binderLookup as IdentityHashMap<ServiceAccess, AdapterWrapper>
			// The holder must have been bound by this adapter; otherwise this throws.
			val w = lookup[holder] ?: throw IllegalStateException("Cannot find wrapper for $holder, seems like it is not bound by this adapter: $p")
			// The sub-adapter's answer is returned, and the holder's record is dropped after
			// delegating.
			w.adapter.onFailedToRecycleView(holder).also { lookup.remove(holder) }
		}

		else -> super.onFailedToRecycleView(holder)
	}

	override fun onViewDetachedFromWindow(holder: ServiceAccess) {
		when (kind) {
			// Detaching a load-more row stops its endless pulse and drops the animator.
			0 -> with(holder as? LoadMoreHolder) {
				this?.animator?.cancel()
				this?.animator = null
			}

			4 -> (source as ChannelSearchSource).getWrapper(holder).adapter.onViewDetachedFromWindow(holder)
			else -> Unit
		}
	}

	override fun onViewRecycled(holder: ServiceAccess) {
		when (kind) {
			0 -> {
				// A recycled holder is one of the two comment-sheet holder types; the safe casts
				// apply only the matching cleanup.
				with(holder as? CommentViewHolder) { this?.reset() }
				with(holder as? LoadMoreHolder) { this?.animator?.cancel(); this?.animator = null }
			}

			1 -> {
				holder as TileViewHolder
				// Only channel tiles start avatar loads, so only they cancel one; the scale reset
				// undoes any focus scaling.
				if (holder.itemViewType == R.layout.item_subscription_channel) {
					((source as SubscriptionsPage).source as YouTubeContentRepository).imageLoader.cancel(holder.iconView)
				}
				holder.itemView.animate().cancel()
				holder.itemView.scaleX = 1f
				holder.itemView.scaleY = 1f
			}

			3 -> {
				holder as RowViewHolder
				// Rows are returned to unscaled size, undoing any focus scaling.
				holder.itemView.animate().cancel()
				holder.itemView.scaleX = 1f
				holder.itemView.scaleY = 1f
			}

			4 -> (source as ChannelSearchSource).let { p ->
				val lookup = p.binderLookup as IdentityHashMap<ServiceAccess, AdapterWrapper>
				// The holder's record is required and is removed once the sub-adapter has handled
				// the recycle.
				val w = lookup[holder] ?: throw IllegalStateException("Cannot find wrapper for $holder, seems like it is not bound by this adapter: $p")
				w.adapter.onViewRecycled(holder)
				lookup.remove(holder)
			}

			else -> Unit
		}
	}

	override fun onAttachedToRecyclerView(view: RecyclerView) {
		when (kind) {
			4 -> (source as ChannelSearchSource).let { p ->
				if (p.attachedRecyclerViews.any { it.get() === view }) return
				p.attachedRecyclerViews.add(WeakReference(view))
				p.wrappers.forEach { w -> w.adapter.onAttachedToRecyclerView(view) }
			}

			else -> Unit
		}
	}

	override fun onDetachedFromRecyclerView(view: RecyclerView) {
		when (kind) {
			4 -> (source as ChannelSearchSource).let { p ->
				val references = p.attachedRecyclerViews
				// Walks backwards so removals do not shift unvisited indices, pruning cleared
				// references on the way and stopping at the first match.
				for (r in references.size - 1 downTo 0) {
					val reference = references[r]
					if (reference.get() == null) references.removeAt(r)
					else if (reference.get() === view) { references.removeAt(r); break }
				}
				// Every sub-adapter is notified, whether or not the view was found in the list.
				p.wrappers.forEach { w -> w.adapter.onDetachedFromRecyclerView(view) }
			}

			else -> Unit
		}
	}

	/**
	 * Position 0 is the all-subscriptions tile, positions 1 to n are channels, and a position past
	 * the channels is the retry tile; with 3 channels, position 4 finds no channel and sets warn.
	 */
	fun bindTile(holder: TileViewHolder, position: Int) {
		val image = holder.iconView
		val view = holder.itemView
		val p = source as SubscriptionsPage
		val channel = p.channelItems.getOrNull(position - 1)
		// A missing channel past the first row is the retry row
		val warn = (channel == null && position != 0)
		val label = channel?.name ?: view.context.getString(if (warn) R.string.subs_channels_failed else R.string.subs_all)
		if (channel == null) image.setImageResource(if (warn) R.drawable.ic_retry else R.drawable.ic_subscriptions)
		else (p.source as YouTubeContentRepository).imageLoader.loadChannelAvatar(channel.id, image)
		holder.labelView.text = label
		updateTileState(holder, position)
		// The click listener gets the warn flag, so the retry tile and normal tiles share one
		// listener type.
		view.setOnClickListener(AccountRowClickListener(warn, p, holder, 1))
	}

	fun updateTileState(holder: TileViewHolder, position: Int) {
		val view = holder.itemView
		val p = source as SubscriptionsPage
		// Only the selected tile carries the shared view id; the others are cleared to NO_ID.
		view.isSelected = position == p.selectedIndex()
		view.id = if (view.isSelected) p.fallbackFocusId else View.NO_ID
		val channel = p.channelItems.getOrNull(position - 1)
		// The label is read back from the view, so bindTile sets the text before calling this, and
		// payload updates reuse the text from the last full bind.
		var label = holder.labelView.text.toString()
		val mark: ImageView? = view.findViewById(R.id.mark)
		val live = channel != null && channel.live
		// Live takes precedence over new: a live channel is never also marked new, and its mark
		// uses the live colour instead of the default tint.
		val fresh = !live && channel != null && channel.hasNew
		mark?.visibility = if (live || fresh) View.VISIBLE else View.GONE
		mark?.imageTintList =
			if (live) ColorStateList.valueOf(view.context.getColor(R.color.live))
			else view.context.getColorStateList(R.color.tint_mark)
		label = if (live) view.context.getString(R.string.subs_channel_live, label)
		else if (fresh) view.context.getString(R.string.subs_channel_new, label) else label
		view.contentDescription = label
	}
}
