/*
 * Rebuilds objects from a Parcel for one of twenty-one kinds. The kind is fixed by the constructor
 * and used by both createFromParcel and newArray. Each branch reads fields in a fixed order that
 * must match the order the matching writer used, because reading out of order shifts every later
 * value. Some kinds hand the parcel to the type's own constructor, others read primitives here,
 * and the two media-description kinds unwrap a framework MediaDescription and move a media URI out
 * of its extras. Kinds 0 through 19 are explicit, and any other value decodes an UnguessableToken.
 */
package app.parcel

import android.content.Intent
import android.media.MediaDescription
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.versionedparcelable.ParcelImpl
import customview.IntSavedState
import mediacompat.AccountIdUtils
import mediacompat.BrowserItem
import mediacompat.DescriptionCompat
import mediacompat.MetadataCompat
import mediacompat.QueueHolder
import mediacompat.RatingValue
import mediacompat.SessionToken
import org.chromium.base.UnguessableToken
import recycler.GridSavedState
import recycler.LinearSavedState
import recycler.SpanItem
import androidx.activity.result.ActivityResult as ResultData
import androidx.activity.result.IntentSenderRequest as SenderRequest
import util.BundleUtil
import util.Log2
import widget.FlagSavedState
import java.util.Objects

/**
 * Parcelable.Creator shared by several parcelable types, selected by [kind].
 */
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any> {
    /**
     * Returns null for kind 2 when the framework description is absent, and for the token branch
     * as its comment describes. Every other branch returns a new object or throws on malformed
     * data.
     */
    override fun createFromParcel(parcel: Parcel): Any? = when (kind) {
        // Reads one strong binder. A null binder leaves receiver null. A binder whose local
        // interface under Dispatch.DESCRIPTOR is a Dispatch is used directly. Any other binder is
        // wrapped in a CallbackHolder as its remote.
        0 -> ResultReceiverParcel().also { r ->
            val binder: IBinder? = parcel.readStrongBinder()
            val transactionCode = DispatchStub.transactionCode
            var receiver: Dispatch? = null
            if (binder != null) {
                val local: IInterface? = binder.queryLocalInterface(Dispatch.DESCRIPTOR)
                if (local != null && local is Dispatch) {
                    receiver = local
                } else {
                    // queryLocalInterface returns null for a binder from another process, so
                    // cross-process binders always take this path.
                    val proxy = CallbackHolder()
                    receiver = proxy
                    proxy.remote = binder
                }
            }
            r.receiver = receiver
        }
        // Kinds 1, 3, 6, 7, 9, 10, 13 and 19 leave all reading to the type's parcel constructor.
        1 -> MediaItem.CREATOR.createFromParcel(parcel)
        2 -> {
            // The framework creator reads the description, and a null result makes this branch
            // return null.
            val md = MediaDescription.CREATOR.createFromParcel(parcel)
            if (md != null) {
                val description = md
                val mediaId = android.support.v4.media.a_2.g(description)
                val title = android.support.v4.media.a_2.i(description)
                val subtitle = android.support.v4.media.a_2.h(description)
                val descriptionText = android.support.v4.media.a_2.c(description)
                val icon = android.support.v4.media.a_2.e(description)
                val iconUri = android.support.v4.media.a_2.f(description)
                var extras = android.support.v4.media.a_2.d(description)
                if (extras != null) {
                    extras = android.support.v4.media.session.b_2.w(extras)
                }

                // The media URI can travel inside extras under MEDIA_URI instead of as a field of
                // the description.
                val mediaUri: Uri? = if (extras != null) {
                    extras.getParcelable("android.support.v4.media.description.MEDIA_URI")
                } else {
                    null
                }
                if (mediaUri != null) {
                    // When the bundle holds only MEDIA_URI and NULL_BUNDLE_FLAG it carried nothing
                    // else, so extras becomes null; otherwise both marker keys are removed and the
                    // rest is kept. Example: {MEDIA_URI, NULL_BUNDLE_FLAG} gives null extras, and
                    // {MEDIA_URI, "k"} gives {"k"}. The !! holds because mediaUri is non-null only
                    // when extras was.
                    if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        && extras.size() == 2
                    ) {
                        extras = null
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI")
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                }

                // Without a media URI in the extras, fall back to the description's own.
                val finalUri = mediaUri ?: android.support.v4.media.b_2.a(description)

                MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).setSubtitle(subtitle)
                    .setDescription(descriptionText).setIconBitmap(icon).setIconUri(iconUri).setExtras(extras)
                    .setMediaUri(finalUri).build()
            } else {
                null
            }
        }
        3 -> MediaMetadataCompat.CREATOR.createFromParcel(parcel)
        // The rating style is an int followed by the rating as a float, and kind 11 reads the same
        // two values for RatingValue.
        4 -> {
            val ratingStyle: Int
            val rating: Float
            ratingStyle = parcel.readInt()
            rating = parcel.readFloat()
            android.support.v4.media.RatingCompatAccess.create(ratingStyle, rating)
        }
        5 -> {
            // Does the same unwrapping as kind 2, but through the framework getters and on a copy
            // of extras.
            val md = MediaDescription.CREATOR.createFromParcel(parcel)
            val mediaId = md.mediaId
            val title = md.title
            val subtitle = md.subtitle
            val descriptionText = md.description
            val icon = md.iconBitmap
            val iconUri = md.iconUri

            var extras: Bundle? = BundleUtil.unparcel(md.extras)
            var mediaUri: Uri? = null
            if (extras != null) {
                // extras is cleared before parsing, so a RuntimeException while reading the copy
                // leaves it null. mediaUri also stays null in that case, so the description's own
                // URI is used.
                try {
                    val copy = Bundle(extras)
                    extras = null
                    val uriExtra: Uri? =
                        copy.getParcelable("android.support.v4.media.description.MEDIA_URI")
                    if (uriExtra != null) {
                        // Keys are stripped and the copy kept unless the bundle is exactly the two
                        // markers, in which case extras stays null. Example: {MEDIA_URI, "k"}
                        // keeps {"k"}.
                        if (!copy.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                            || copy.size() != 2
                        ) {
                            copy.remove("android.support.v4.media.description.MEDIA_URI")
                            copy.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                            extras = copy
                        }
                    } else {
                        extras = copy
                    }
                    mediaUri = uriExtra
                } catch (e: RuntimeException) {
                    Log2.warn("MediaDescriptionCompat", "Failed to parse extras", e)
                    extras = null
                }
            }
            // A URI found in extras wins over the description's own URI.
            if (mediaUri == null) mediaUri = md.mediaUri

            val result = DescriptionCompat(
                mediaId, title, subtitle, descriptionText,
                icon, iconUri, extras, mediaUri,
            )
            result.frameworkDescription = md
            result
        }
        6 -> MetadataCompat(parcel)
        7 -> BrowserItem(parcel)
        // requireNonNull throws NullPointerException when the parcel carries no token. The second
        // constructor argument is always null here.
        8 -> SessionToken(
            Objects.requireNonNull(parcel.readParcelable<MediaSession.Token>(null)),
            null,
        )
        9 -> QueueHolder(parcel)
        10 -> AccountIdUtils(parcel)
        11 -> {
            val ratingStyle: Int
            val rating: Float
            ratingStyle = parcel.readInt()
            rating = parcel.readFloat()
            RatingValue(ratingStyle, rating)
        }
        12 -> {
            // Layout is a result code int, then a presence int; any non-zero presence value means
            // an Intent follows.
            val resultCode = parcel.readInt()
            val data = if (parcel.readInt() != 0) {
                Intent.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            ResultData(resultCode, data)
        }
        13 -> SenderRequest.CREATOR.createFromParcel(parcel)
        // The constructor reads its own part of the parcel first, then one more int is read for
        // value.
        14 -> IntSavedState(parcel).also { it.value = parcel.readInt() }
        15 -> LinearSavedState().also {
            it.anchorPosition = parcel.readInt()
            it.anchorOffset = parcel.readInt()
            // Booleans travel as ints, and only exactly 1 reads as true, so a written 2 reads as
            // false.
            it.anchorFromEnd = parcel.readInt() == 1
        }
        16 -> SpanItem().also {
            it.position = parcel.readInt()
            it.gapDir = parcel.readInt()
            it.hasUnwantedGap = parcel.readInt() == 1
            // The array is read only when the count is positive; zero or a negative count leaves
            // gapPerSpan unset and consumes nothing further. readIntArray throws when the written
            // length differs from the array size.
            val sublistsSize = parcel.readInt()
            if (sublistsSize > 0) {
                val sublists = IntArray(sublistsSize)
                it.gapPerSpan = sublists
                parcel.readIntArray(sublists)
            }
        }
        17 -> {
            val list: GridSavedState = GridSavedState()
            list.anchorPosition = parcel.readInt()
            list.visibleAnchorPosition = parcel.readInt()
            // Each size is stored even when zero, but its array is read only when the size is
            // positive. Example: sizes 3 and 0 read three ints into spanOffsets and leave
            // spanLookup unset.
            val size = parcel.readInt()
            list.spanOffsetsSize = size
            if (size > 0) {
                val o = IntArray(size)
                list.spanOffsets = o
                parcel.readIntArray(o)
            }
            val size2 = parcel.readInt()
            list.spanLookupSize = size2
            if (size2 > 0) {
                val o2 = IntArray(size2)
                list.spanLookup = o2
                parcel.readIntArray(o2)
            }
            // Three boolean ints follow the arrays, then the full-span list is read with
            // SpanItem's class loader.
            list.reverseLayout = parcel.readInt() == 1
            list.anchorFromEnd = parcel.readInt() == 1
            list.lastLayoutRtl = parcel.readInt() == 1
            list.fullSpanItems = parcel.readArrayList(SpanItem::class.java.classLoader)
            list
        }
        // Any non-zero byte reads as true.
        18 -> FlagSavedState(parcel).also { it.flag = parcel.readByte() != 0.toByte() }
        19 -> ParcelImpl.CREATOR.createFromParcel(parcel)
        // UnguessableToken: read two longs; if either is 0, the result is null.
        else -> parcel.readLong().let { high -> parcel.readLong().let { low ->
            if (high != 0L && low != 0L) UnguessableToken(high, low) else null
        } }
    }

    /**
     * Returns an array of size nulls typed for the same kind createFromParcel uses. Both whens
     * must list the kinds identically, or the array type won't match the objects created.
     */
    override fun newArray(size: Int): Array<out Any?> = when (kind) {
        0 -> arrayOfNulls<ResultReceiverParcel?>(size)
        1 -> arrayOfNulls<MediaItem?>(size)
        2 -> arrayOfNulls<MediaDescriptionCompat?>(size)
        3 -> arrayOfNulls<MediaMetadataCompat?>(size)
        4 -> arrayOfNulls<RatingCompat?>(size)
        5 -> arrayOfNulls<DescriptionCompat?>(size)
        6 -> arrayOfNulls<MetadataCompat?>(size)
        7 -> arrayOfNulls<BrowserItem?>(size)
        8 -> arrayOfNulls<SessionToken?>(size)
        9 -> arrayOfNulls<QueueHolder?>(size)
        10 -> arrayOfNulls<AccountIdUtils?>(size)
        11 -> arrayOfNulls<RatingValue?>(size)
        12 -> arrayOfNulls<ResultData?>(size)
        13 -> arrayOfNulls<SenderRequest?>(size)
        14 -> arrayOfNulls<IntSavedState?>(size)
        15 -> arrayOfNulls<LinearSavedState?>(size)
        16 -> arrayOfNulls<SpanItem?>(size)
        17 -> arrayOfNulls<GridSavedState?>(size)
        18 -> arrayOfNulls<FlagSavedState?>(size)
        19 -> arrayOfNulls<ParcelImpl?>(size)
        else -> arrayOfNulls<UnguessableToken?>(size)
    }
}
