/*
 * Parses path expressions and serves a set of unrelated callbacks, all through one small integer
 * kind and two untyped slots, primary and secondary, whose contents depend on the kind. Each
 * method casts the slots to what it needs, so calling a method on an instance built for another
 * kind fails with ClassCastException. For parsing, compile normalises the text and builds a
 * kind-27 instance that holds a c9.y_2 over the text in secondary and a LinkedList of n4.h_2
 * predicates in primary. parseRootPath checks the root, then parseNext and parseWildcard recurse
 * token by token, appending each operation to a u4.j_2 chain. Other kinds hold a sparse IntArray,
 * flag entries keyed by ViewHolder, itag overrides, a release-host allow list, a lounge stream reader
 * and a reusable serializer.
 */
package e9

import app.dispatch2.DispatchTask
import app.dispatch2.c1_2
import app.dispatch2.d3_2
import c9.k3_2
import dev.prilaria.tv.browse.ChannelPage
import dev.prilaria.tv.browse.Canceller as ListenerHandle
import dev.prilaria.tv.browse.RowFocusListener
import dev.prilaria.tv.browse.TabFeedController
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.EventBatchTask
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeConstants
import dev.prilaria.tv.content.youtube.LoungeParser
import dev.prilaria.tv.content.youtube.LoungeScreen
import dev.prilaria.tv.content.youtube.ConnectionOutcome as StreamResult
import dev.prilaria.tv.content.youtube.TaskRunnable
import dev.prilaria.tv.content.youtube.YouTubeResponseParser
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import h3.n1_2
import h3.s1_2
import h3.w1_2
import androidx.media3.common.MediaMetadata
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.jayway.jsonpath.internal.Utils as JsonPathUtils
import com.jayway.jsonpath.spi.json.JsonProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import retrofit2.CallAdapter
import java.util.concurrent.Executor
import android.net.Uri
import android.os.Handler
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.net.URI
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class PathParser : r0.c_2, c1.t_2, RowFocusListener, Callback, CallAdapter<Any?, Any?>, m1.r_2, r3.k_2, u4.l_2 {

    /**
     * Fixed at construction and read by reset and toString. Values seen here include 0 (Method and
     * arguments), 1 (ByteArray), 8 (map plus listener set), 12 (release URI plus allowed hosts),
     * 15, 16 (IntArray), 20 (Handler plus listener), 22 and 27 (parser).
     */
    val kind: Int
    /**
     * Mutable because methods replace the slots after construction: ensureCapacity swaps in a
     * larger IntArray, updateSessions and unmodifiableCopy fill secondary, and reset clears the
     * slots.
     */
    var primary: Any?
    var secondary: Any?

    /** The listener an event-dispatcher instance (Handler in primary) forwards to, read by the posted event tasks. */
    val delegate: Any? get() = secondary

    companion object {
        @JvmStatic
        fun compile(s: String, vararg hs: n4.h_2): u4.c_2 {
            return try {
                var y = c9.y_2(s)
                y.E()
                // Example: "a.b" starts with neither '$' nor '@', so it is re-read as "$.a.b";
                // "@.x" is kept as it is.
                if (s[0] != '$' && s[0] != '@') {
                    y = c9.y_2("\$." + s)
                    y.E()
                }
                if (y.n('.')) throw n4.c_2("Path must not end with a '.' or '..'", 4)
                // The predicates keep their argument order. Placeholder filters pop them from the
                // front, so the first '?' in the path takes the first predicate.
                val list = LinkedList(Arrays.asList(*hs))
                // The four-argument constructor stores its arguments swapped, which puts the
                // cursor in secondary and the predicate list in primary, where parseNext and
                // parseRootPath read them.
                val p = PathParser(27, y, list, false)
                p.parseRootPath()
            } catch (e1: Exception) {
                // An n4.c_2 passes through unchanged; any other exception is wrapped in n4.c_2
                // with code 4, so callers only ever see that one type.
                if (e1 is n4.c_2) throw e1 else throw n4.c_2(e1, 4)
            }
        }
    }

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Stores its arguments swapped: primary gets the second argument and secondary the first. The
     * three-argument constructor keeps them in order.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?, flag: Boolean) {
        this.kind = kind
        this.primary = secondary
        this.secondary = primary
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = null
        this.secondary = null
    }

    /**
     * Any kind not listed below gets a 512-byte ByteArrayOutputStream in primary with a
     * DataOutputStream over it in secondary, and serializeEntry reuses both.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.primary = null
        this.secondary = null
        when (kind) {
            8 -> {
                this.primary = HashMap<Any, Any>()
                this.secondary = LinkedHashSet<Any>()
            }
            12 -> {
                // Allowed release hosts: the feed's own host plus any configured extra hosts.
                val uri = r4.a_2.q("https://updates.example/latest.json")
                this.primary = uri
                val set = HashSet<String>()
                val s = uri.host.lowercase(java.util.Locale.ROOT)
                set.add(s)
                // Each extra entry is trimmed and lowercased with Locale.ROOT, so
                // matching in parseAllowedUri does not depend on the device locale. Blank entries
                // are skipped.
                val strings = "".split(',')
                for (str in strings) {
                    val host = str.trim().lowercase(java.util.Locale.ROOT)
                    if (host.isEmpty()) continue
                    val uri2 = r4.a_2.q("https://$host/")
                    // An entry must come back unchanged as the host of an https URI. A value with
                    // a port or a path, such as host:8080, yields a different host, and the whole
                    // constructor then fails with IOException.
                    if (uri2.host != host) throw IOException("Invalid release host configuration")
                    set.add(host)
                }
                this.secondary = set
            }
            17 -> {
                this.primary = q.i_2(0)
                this.secondary = q.g_2()
            }
            19 -> {
                this.primary = ByteBuffer.allocateDirect(500)
            }
            26 -> {
                this.primary = HashMap<Any, Any>()
            }
            else -> {
                val bos = ByteArrayOutputStream(512)
                this.primary = bos
                this.secondary = DataOutputStream(bos)
            }
        }
    }

    constructor(primary: ByteArray) {
        this.kind = 1
        this.primary = primary
        this.secondary = null
    }

    constructor(method: Method, list: ArrayList<Any?>) {
        this.kind = 0
        this.primary = method
        // Collections.unmodifiableList wraps the caller's list without copying it, so later
        // changes to that list show up in toString.
        this.secondary = Collections.unmodifiableList(list)
    }

    constructor(handler: Handler?, listener: VideoRendererEventListener?) {
        this.kind = 20
        // The handler is only kept (and required) when there is a listener to notify.
        this.primary = if (listener != null) handler!! else null
        this.secondary = listener
    }

    constructor(w: Collection<*>, m2: IntArray) {
        this.kind = 24
        this.primary = ImmutableList.copyOf(w)
        this.secondary = m2
    }

    constructor(l: g5.d_2) {
        this.kind = 22
        this.primary = l
        // Starts false. createExtractor locks on it and sets it when the class lookup fails, so
        // that lookup is never tried again.
        this.secondary = AtomicBoolean(false)
    }

    /**
     * Opens i1 slots at index i by shifting later entries right, fills the new slots with -1, and
     * adds i1 to the k of every s1_2 in secondary whose k is at or after i. Example: i=2, i1=3
     * moves entry 2 to 5, sets slots 2 to 4 to -1, turns k=4 into 7 and leaves k=1 alone. A null
     * array or an i past the end changes nothing.
     */
    fun insertGap(i: Int, i1: Int) {
        val l = (this as PathParser).primary as IntArray?
        val it = this.secondary as ArrayList<s1_2>?
        if (l != null && i < l.size) {
            // ensureCapacity may replace primary, so the array is read again after the call rather
            // than reusing l.
            val i2 = i + i1
            (this as PathParser).ensureCapacity(i2)
            val arr = (this as PathParser).primary as IntArray
            // Copies arr.size - i - i1 entries, so the last i1 entries of the array drop off its
            // end.
            System.arraycopy(arr, i, arr, i2, arr.size - i - i1)
            java.util.Arrays.fill((this as PathParser).primary as IntArray, i, i2, -1)
            if (it != null) {
                var i3 = it.size - 1
                while (i3 >= 0) {
                    val s1 = it[i3]
                    val k = s1.k
                    if (k >= i) s1.k = k + i1
                    i3--
                }
            }
        }
    }

    /**
     * Deletes i1 slots from index i by shifting later entries left and filling the freed tail with
     * -1. Items whose k lies in [i, i+i1) are removed, and items at or beyond i+i1 move down by
     * i1. Example: i=2, i1=3 drops k=3 and turns k=6 into 3.
     */
    fun removeRange(i: Int, i1: Int) {
        val l = (this as PathParser).primary as IntArray?
        val m2 = this.secondary as ArrayList<s1_2>?
        if (l != null && i < l.size) {
            val i2 = i + i1
            (this as PathParser).ensureCapacity(i2)
            val arr = (this as PathParser).primary as IntArray
            System.arraycopy(arr, i2, arr, i, arr.size - i - i1)
            val arr2 = (this as PathParser).primary as IntArray
            java.util.Arrays.fill(arr2, arr2.size - i1, arr2.size, -1)
            if (m2 != null) {
                // Walks backwards so that removeAt does not shift entries that are still to be
                // visited.
                var i3 = m2.size - 1
                while (i3 >= 0) {
                    val s1 = m2[i3]
                    val k = s1.k
                    if (k >= i) {
                        if (k < i2) {
                            m2.removeAt(i3)
                        } else {
                            s1.k = k - i1
                        }
                    }
                    i3--
                }
            }
        }
    }

    override fun onUnfocused() {
        ((this as PathParser).primary as TabFeedController).onUnfocused()
    }

    override fun apply(o1: Any?): Any? {
        return ((((this as PathParser).primary as n1_2).l) as r3.k_2).apply(o1)
    }

    /**
     * Clears bit i (4 or 8) on the w1_2 stored for j1 and returns the value paired with that bit:
     * b for 4, c for 8. Returns null when there is no entry or the bit was not set. Example: with
     * a=12, asking for 4 returns b and leaves a=8; a later call for 8 returns c and removes the
     * entry.
     */
    fun takeFlagged(j1: ViewHolder, i: Int): ItemHolderInfo? {
        val l = (this as PathParser).primary as q.i_2
        val f = l.indexOfKey(j1)
        if (f < 0) return null
        val c = l.valueAt(f) as w1_2? ?: return null
        val a = c.a
        if ((a and i) == 0) return null
        val newFlags = a and i.inv()
        c.a = newFlags
        val ret: ItemHolderInfo? = if (i == 4) {
            c.b
        } else if (i == 8) {
            c.c
        } else {
            throw IllegalArgumentException("Must provide flag PRE or POST")
        }
        // Once neither 4 nor 8 remains, the entry leaves the map, its fields are nulled so it
        // holds no references, and it is handed to w1_2.d.k. Bit 1 alone does not keep an entry.
        if ((newFlags and (4 or 8)) == 0) {
            l.removeAt(f)
            c.a = 0
            c.b = null
            c.c = null
            w1_2.d.k(c)
        }
        return ret
    }

    /**
     * Reads one token, appends its operation to j and recurses for the rest of the text, so every
     * segment adds a stack frame. The current character picks the branch: '*' for a wildcard, '.'
     * for a separator or deep scan, '[' for bracket forms tried in a fixed order, and anything
     * else for a name or function call.
     */
    fun parseNext(j: u4.j_2) {
        val y = this.secondary as c9.y_2
        val path = y.n as CharSequence
        val c = y.d()
        when (c) {
            '*' -> {
                if (!(this as PathParser).parseWildcard(j)) {
                    throw n4.c_2("Could not parse token starting at position " + y.l, 4)
                }
            }
            '.' -> {
                // Two dots in a row mean a deep scan: u4.m_2 is added and two characters are
                // skipped, so "$..a" adds the deep-scan step and then parses "a". A single '.' is
                // skipped only when more text follows it.
                if (y.e('.') && y.h(y.l + 1) && path[y.l + 1] == '.') {
                    j.b(u4.m_2())
                    y.i(2)
                } else if (y.h(y.l + 1)) {
                    y.i(1)
                } else {
                    throw n4.c_2("Path must not end with a '.", 4)
                }
                // A further dot after the skip is rejected, so "$...a" fails here.
                if (y.e('.')) {
                    throw n4.c_2("Character '.' on position ${y.l} is not valid.", 4)
                }
                (this as PathParser).parseNext(j)
            }
            '[' -> {
                // Quoted property names: ['a'] or ["a", "b"]
                if (y.e('[')) {
                    // Only a single or a double quote selects the quoted form, and that same
                    // character p closes every name in the bracket.
                    val p = y.p(y.l)
                    if (p == '\'' || p == '"') {
                        val list = java.util.ArrayList<String>()
                        var startPos = y.l + 1
                        var endPos = startPos
                        var escaped = false
                        var lastDelimiterPos = 0
                        var inProperty = false
                        var lastWasComma = false
                        // A backslash escapes the next character and a matching quote opens or
                        // closes a name. A comma between names sets lastWasComma, and ']' outside
                        // a name ends the scan. Example: ['a','b'] gives a and b, while ['a',] and
                        // ['a',,'b'] fail with the empty-property error.
                        while (y.h(endPos)) {
                            val ch = path[endPos]
                            if (escaped) {
                                escaped = false
                            } else if ('\\' == ch) {
                                escaped = true
                            } else {
                                if (ch == ']' && !inProperty) {
                                    if (lastWasComma) {
                                        throw n4.c_2("Found empty property at index $endPos", 4)
                                    }
                                    break
                                }
                                if (ch == p) {
                                    if (inProperty && !escaped) {
                                        // After a closing quote only ']' or ',' may follow, so
                                        // ['a'x] is rejected.
                                        val nextNonSpace = y.p(endPos)
                                        if (nextNonSpace != ']' && nextNonSpace != ',') {
                                            throw n4.c_2("Property must be separated by comma or Property must be terminated close square bracket at index " + endPos, 4)
                                        }
                                        val prop = path.subSequence(startPos, endPos).toString()
                                        list.add(JsonPathUtils.unescape(prop))
                                        lastDelimiterPos = endPos
                                        inProperty = false
                                    } else {
                                        startPos = endPos + 1
                                        lastWasComma = false
                                        inProperty = true
                                    }
                                } else if (ch == ',') {
                                    if (lastWasComma) {
                                        throw n4.c_2("Found empty property at index $endPos", 4)
                                    }
                                    lastWasComma = true
                                }
                            }
                            endPos++
                        }
                        if (inProperty) {
                            throw n4.c_2("Property has not been closed - missing closing $p", 4)
                        }
                        // The search for ']' starts at the last closing quote, so a ']' inside a
                        // name such as ['a]b'] is not taken as the end.
                        y.l = y.k(']', lastDelimiterPos) + 1
                        val operation = u4.i_2(list, p)
                        j.b(operation)
                        if (!y.f()) {
                            (this as PathParser).parseNext(j)
                        }
                        return
                    }
                }
                // Array indexes and slices: [1], [1,2], [1:3]
                if (y.e('[')) {
                    val p = y.p(y.l)
                    // A digit, '-' or ':' selects index or slice parsing. If no ']' is found, the
                    // content is "*", or it holds other characters, control falls through to the
                    // wildcard and filter forms.
                    if (Character.isDigit(p) || p == '-' || p == ':') {
                        val startPos = y.l + 1
                        var endPos = startPos
                        while (true) {
                            if (y.m(endPos)) {
                                endPos = -1
                                break
                            }
                            if (path[endPos] == ']') break
                            endPos++
                        }
                        if (endPos != -1) {
                            val token2 = path.subSequence(startPos, endPos).toString().trim { it <= ' ' }
                            if ("*" != token2) {
                                val allDigitsOrDelims = token2.all { Character.isDigit(it) || it == ',' || it == '-' || it == ':' || it == ' ' }
                                if (allDigitsOrDelims) {
                                    if (token2.contains(":")) {
                                        for (ch in token2) {
                                            if (!Character.isDigit(ch) && ch != '-' && ch != ':') {
                                                throw n4.c_2("Failed to parse SliceOperation: " + token2, 4)
                                            }
                                        }
                                        val parts = token2.split(":")
                                        // The bounds that are present pick the operator code. "1:"
                                        // gives start 1 and code 1, ":3" gives end 3 and code 2,
                                        // "1:3" gives code 3, and ":" is rejected. Any third part,
                                        // as in "1:3:2", is ignored.
                                        val start = if (parts.isNotEmpty() && parts[0] != "") parts[0].toInt() else null
                                        val end = if (parts.size > 1 && parts[1] != "") parts[1].toInt() else null
                                        val operator = if (start != null && end == null) {
                                            1
                                        } else if (start != null && end != null) {
                                            3
                                        } else if (start == null && end != null) {
                                            2
                                        } else {
                                            throw n4.c_2("Failed to parse SliceOperation: " + token2, 4)
                                        }
                                        val sliceOp = c1_2(start, end, operator, 8)
                                        j.b(u4.b_2(sliceOp))
                                    } else {
                                        // Spaces pass this check. The text is then split by the
                                        // pattern u4.a_2.b, and every part must parse as an Int or
                                        // the error names that part.
                                        for (ch in token2) {
                                            if (!Character.isDigit(ch) && ch != ',' && ch != ' ' && ch != '-') {
                                                throw n4.c_2("Failed to parse ArrayIndexOperation: " + token2, 4)
                                            }
                                        }
                                        val parts = u4.a_2.b.split(token2, -1)
                                        val indexes = java.util.ArrayList<Int>(parts.size)
                                        for (str in parts) {
                                            try {
                                                indexes.add(Integer.parseInt(str))
                                            } catch (e: Exception) {
                                                throw n4.c_2(4, "Failed to parse token in ArrayIndexOperation: " + str, e)
                                            }
                                        }
                                        val arrayIndexOp = u4.a_2(indexes)
                                        j.b(u4.b_2(arrayIndexOp))
                                    }
                                    y.l = endPos + 1
                                    if (!y.f()) {
                                        (this as PathParser).parseNext(j)
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
                // A bracketed '*' such as [*] is left to parseWildcard. The filter forms are tried
                // only when it declines.
                if (!(this as PathParser).parseWildcard(j)) {
                    // Inline filter: [?(...)]
                    if (y.e('[') || y.q('?', y.l)) {
                        val start = y.l
                        val indexQ = y.k('?', start)
                        // The token runs from '[' through the ']' that follows the closing
                        // parenthesis, as in [?(@.a > 1)]. Without a '?', a '(' or that closing
                        // pair, the placeholder form is tried next.
                        if (indexQ != -1) {
                            val indexP = y.k('(', indexQ)
                            if (indexP != -1) {
                                val filterEnd = y.j(indexP, '(', ')', true)
                                if (filterEnd != -1 && y.q(']', filterEnd)) {
                                    val endIndex = y.k(']', filterEnd) + 1
                                    val filterToken = path.subSequence(start, endIndex).toString()
                                    // A separate c9.y_2 attached to the p4.e parser reads the
                                    // token again. Each check below fails with a message naming
                                    // the part of the [?( ... )] shape that is missing.
                                    val e = p4.e()
                                    val y_filter = c9.y_2(filterToken)
                                    e.a = y_filter
                                    y_filter.E()
                                    if (!y_filter.e('[') || !y_filter.n(']')) {
                                        throw n4.c_2("Filter must start with '[' and end with ']'. $filterToken", 4)
                                    }
                                    y_filter.i(1)
                                    y_filter.m--
                                    y_filter.E()
                                    if (!y_filter.e('?')) {
                                        throw n4.c_2("Filter must start with '[?' and end with ']'. $filterToken", 4)
                                    }
                                    y_filter.i(1)
                                    y_filter.E()
                                    if (!y_filter.e('(') || !y_filter.n(')')) {
                                        throw n4.c_2("Filter must start with '[?(' and end with ')]'. $filterToken", 4)
                                    }
                                    // An n4.c_2 keeps its message; any other failure is reported
                                    // with the filter text and position. Text left over after the
                                    // parsed expression is rejected, not ignored.
                                    val r_filter: p4.c_2 = try {
                                        val parsed = e.f()
                                        y_filter.D()
                                        if (y_filter.h(y_filter.l)) {
                                            throw n4.c_2(java.lang.String.format("Expected end of filter expression instead of: %s", filterToken.subSequence(y_filter.l, y_filter.m + 1)), 4)
                                        }
                                        parsed
                                    } catch (inv: n4.c_2) {
                                        throw inv
                                    } catch (th: Exception) {
                                        throw n4.c_2("Failed to parse filter: $y_filter, error on position: ${y_filter.l}, char: ${y_filter.d()}", 4)
                                    }
                                    val filterOp = p4.d_2(r_filter)
                                    j.b(u4.h_2(filterOp))
                                    y.l = endIndex
                                    if (!y.f()) (this as PathParser).parseNext(j)
                                    return
                                }
                            }
                        }
                    }
                    // Placeholder filters [?] or [?, ?] taken from the supplied predicates
                    val predicateStack = (this as PathParser).primary as LinkedList<n4.h_2>
                    if (y.e('[')) {
                        val qMark = y.k('?', y.l)
                        if (qMark != -1) {
                            val next = y.p(qMark)
                            if (next == ']' || next == ',') {
                                val startPos = y.l + 1
                                var endPos = startPos
                                while (true) {
                                    if (y.m(endPos)) {
                                        endPos = -1
                                        break
                                    }
                                    if (path[endPos] == ']') break
                                    endPos++
                                }
                                if (endPos != -1) {
                                    val filterToken = path.subSequence(startPos, endPos).toString()
                                    val predicateTokens = Pattern.compile(",").split(filterToken)
                                    if (predicateStack.size < predicateTokens.size) {
                                        throw n4.c_2("Not enough predicates supplied for filter [$filterToken] at position ${y.l}", 4)
                                    }
                                    val filters = java.util.ArrayList<n4.h_2>()
                                    for (pt in predicateTokens) {
                                        val clean = pt?.trim { it <= ' ' }
                                        // Every part must be exactly '?' once trimmed, so [?, x]
                                        // fails.
                                        if ("?" != (clean ?: "")) {
                                            throw n4.c_2("Expected '?' but found $clean", 4)
                                        }
                                        filters.add(predicateStack.pop())
                                    }
                                    j.b(u4.h_2(filters))
                                    y.l = endPos + 1
                                    if (!y.f()) (this as PathParser).parseNext(j)
                                    return
                                }
                            }
                        }
                    }
                    throw n4.c_2("Could not parse token starting at position ${y.l}. Expected ?, ', 0-9, * ", 4)
                }
            }
            else -> {
                // Dot-notation property or function call
                if (y.e('[') || y.e('*') || y.e('.') || y.e(' ')) {
                    throw n4.c_2("Could not parse token starting at position ${y.l}", 4)
                }
                val start = y.l
                var delimiterIdx = start
                var propertyEndIdx = 0
                var isFunctionCall = false
                // Scans to the end of the name: '.' or '[' ends a property, '(' marks a function
                // call and the scan stops just past it, and a space is rejected. If the scan runs
                // off the end, propertyEndIdx stays 0 and becomes y.m + 1; 0 cannot be a real stop
                // because the root character or blanks come before any name.
                while (y.h(delimiterIdx)) {
                    val pCh = path[delimiterIdx]
                    if (pCh == ' ') {
                        throw n4.c_2("Use bracket notion ['my prop'] if your property contains blank characters. position: ${y.l}", 4)
                    }
                    if (pCh == '.' || pCh == '[') {
                        propertyEndIdx = delimiterIdx
                        break
                    }
                    if (pCh == '(') {
                        propertyEndIdx = delimiterIdx
                        delimiterIdx++
                        isFunctionCall = true
                        break
                    }
                    delimiterIdx++
                }
                if (propertyEndIdx == 0) {
                    propertyEndIdx = y.m + 1
                }
                var parameters: ArrayList<q4.a_2>? = null

                if (isFunctionCall) {
                    if (y.h(delimiterIdx)) {
                        val nextCh = path[delimiterIdx]
                        if (nextCh != ')') {
                            y.l = propertyEndIdx + 1
                            val function = path.subSequence(start, propertyEndIdx).toString()
                            // Read the function's arguments up to the matching ')'
                            val parsed = ArrayList<q4.a_2>()
                            val buffer = StringBuffer()
                            // parenCount starts at 1 for the '(' already passed. The other
                            // counters track nesting, so commas inside [..], {..} or quotes do not
                            // split arguments.
                            var parenCount = 1
                            var bracketCount = 0
                            var braceCount = 0
                            var quoteCount = 0
                            var endOfStream = false
                            var priorChar = '\u0000'
                            var paramType = 0
                            while (y.h(y.l) && !endOfStream) {
                                val d1 = y.d()
                                y.i(1)
                                // The first character that is not blank fixes the argument kind:
                                // '{', a digit or '"' gives 1, and '$' or '@' gives 2. Until such
                                // a character appears, nothing is buffered.
                                if (paramType == 0) {
                                    if (d1 == ' ' || d1 == '\t' || d1 == '\n' || d1 == '\r') {
                                        continue
                                    }
                                    if (d1 == '{' || Character.isDigit(d1) || '"' == d1) {
                                        paramType = 1
                                    } else if (d1 == '$' || d1 == '@') {
                                        paramType = 2
                                    }
                                }
                                var closesArgument = false
                                when (d1) {
                                    '"' -> if (priorChar != '\\' && quoteCount > 0) {
                                        if (quoteCount == 0) {
                                            throw n4.c_2("Unexpected quote '\"' at character position: " + y.l, 4)
                                        }
                                        quoteCount--
                                    } else {
                                        quoteCount++
                                    }
                                    ',' -> closesArgument = true
                                    '[' -> bracketCount++
                                    ']' -> {
                                        if (bracketCount == 0) {
                                            throw n4.c_2("Unexpected close bracket ']' at character position: " + y.l, 4)
                                        }
                                        bracketCount--
                                    }
                                    '{' -> braceCount++
                                    '}' -> {
                                        if (braceCount == 0) {
                                            throw n4.c_2("Unexpected close brace '}' at character position: " + y.l, 4)
                                        }
                                        braceCount--
                                    }
                                    '(' -> parenCount++
                                    ')' -> {
                                        parenCount--
                                        if (parenCount != 0) {
                                            buffer.append(d1)
                                        }
                                        closesArgument = true
                                    }
                                }
                                // An argument ends at a top-level ',' (parenCount 1 and all other
                                // counters 0) or at the ')' that brings parenCount to 0, which
                                // also ends the loop. Example: in f([1,2], 3) only the comma
                                // before 3 separates arguments.
                                if (closesArgument && quoteCount == 0 && braceCount == 0 && bracketCount == 0 &&
                                    (parenCount == 0 && ')' == d1 || 1 == parenCount)
                                ) {
                                    endOfStream = parenCount == 0
                                    if (paramType != 0) {
                                        val parameter: q4.a_2?
                                        when (f3.c_2.a(paramType)) {
                                            0 -> {
                                                parameter = q4.a_2()
                                                parameter.b = false
                                                parameter.a = 1
                                            }
                                            1 -> {
                                                PathParser(27, c9.y_2(buffer.toString()), LinkedList<n4.h_2>(), false).parseRootPath()
                                                parameter = q4.a_2()
                                                parameter.b = false
                                                parameter.a = 2
                                            }
                                            else -> parameter = null
                                        }
                                        if (parameter != null) {
                                            parsed.add(parameter)
                                        }
                                        buffer.delete(0, buffer.length)
                                        paramType = 0
                                    }
                                }
                                // The separating comma is not buffered; commas nested in brackets,
                                // braces or inner parentheses are.
                                if (paramType != 0 && (d1 != ',' || braceCount != 0 || bracketCount != 0 || 1 != parenCount)) {
                                    buffer.append(d1)
                                }
                                priorChar = d1
                            }
                            if (braceCount != 0 || parenCount != 0 || bracketCount != 0) {
                                throw n4.c_2("Arguments to function: '$function' are not closed properly.", 4)
                            }
                            parameters = parsed
                        } else {
                            y.l = delimiterIdx + 1
                        }
                    } else {
                        y.l = delimiterIdx
                    }
                } else {
                    y.l = propertyEndIdx
                }

                // A plain property becomes a one-name u4.i_2 quoted with ', the same shape that
                // the bracket form ['name'] produces.
                val propertyKey = path.subSequence(start, propertyEndIdx).toString()
                if (isFunctionCall) {
                    val op = u4.e(propertyKey, parameters)
                    j.b(op)
                } else {
                    val props = Collections.singletonList(propertyKey)
                    val op = u4.i_2(props, '\'')
                    j.b(op)
                }
                if (!y.f()) {
                    (this as PathParser).parseNext(j)
                }
            }
        }
    }

    /**
     * Returns false without consuming anything when the token is neither '*' nor '[*]', which lets
     * parseNext try other forms. Otherwise it appends u4.n_2 and continues. In the bracket form
     * the '*' must be followed by ']'.
     */
    fun parseWildcard(j: u4.j_2): Boolean {
        val y = this.secondary as c9.y_2
        val isSquareBracket = y.e('[')
        if ((isSquareBracket && !y.q('*', y.l)) || (!y.e('*') && y.m(y.l + 1))) {
            return false
        }
        if (isSquareBracket) {
            val start = y.k('*', y.l)
            if (!y.q(']', start)) {
                throw n4.c_2("Expected wildcard token to end with ']' on position " + (start + 1), 4)
            }
            y.l = y.k(']', start) + 1
        } else {
            y.i(1)
        }
        j.b(u4.n_2())
        if (!y.f()) {
            (this as PathParser).parseNext(j)
        }
        return true
    }

    /**
     * Clears only bit 1. Bits 4 and 8 and the stored values stay, and a missing entry is ignored.
     */
    fun clearFlag(j1: ViewHolder) {
        val l = (this as PathParser).primary as q.i_2
        val c = l.get(j1) as w1_2? ?: return
        val a = c.a
        c.a = (a and 1.inv())
    }

    /**
     * Creates the entry through w1_2.a() on first use, then stores c and sets bit 8, which
     * takeFlagged(j1, 8) later returns and clears.
     */
    fun setPostFlag(j1: ViewHolder, c: ItemHolderInfo) {
        val l = (this as PathParser).primary as q.i_2
        var m2 = l.get(j1) as w1_2?
        if (m2 == null) {
            m2 = w1_2.a()
            l.put(j1, m2 as w1_2)
        }
        m2.c = c
        val a = m2.a
        m2.a = (a or 8)
    }

    /**
     * Searches secondary from the end for this exact instance (===) and, unless the slot already
     * holds q.h_2.a, puts that marker there and sets k. The primary entry is then removed, nulled
     * and handed to w1_2.d.k, as in takeFlagged.
     */
    fun removeEntry(j1: ViewHolder) {
        val m2 = (this as PathParser).secondary as q.g_2
        var i = m2.f() - 1
        while (i >= 0) {
            if (j1 === m2.g(i)) {
                val a = m2.m[i]
                if (a !== q.h_2.a) {
                    m2.m[i] = q.h_2.a
                    m2.k = true
                }
                break
            }
            i--
        }
        val l = (this as PathParser).primary as q.i_2
        val c = l.remove(j1) as w1_2?
        if (c != null) {
            c.a = 0
            c.b = null
            c.c = null
            w1_2.d.k(c)
        }
    }

    /**
     * The last entry whose a is 1 decides secondary. If s0.s_2 throws s0.q_2 for it, secondary
     * becomes null, and with no such entry secondary is left unchanged.
     */
    fun updateSessions(list: ArrayList<s0.r_2>) {
        val size = list.size
        for (i in 0 until size) {
            if (list[i].a == 1) {
                val r = list[i]
                val s = try {
                    s0.s_2(r)
                } catch (qVar: s0.q_2) {
                    null
                }
                (this as PathParser).secondary = s
            }
        }
    }

    /**
     * Posts h1.i0_2 to the listener only when a handler was kept, which happens only when a
     * listener was given.
     */
    fun postUpdate(w: VideoSize) {
        val l = (this as PathParser).primary as Handler?
        if (l != null) {
            val callback = h1.i0_2(7, (this as PathParser).secondary, w)
            l.post(callback)
        }
    }

    override fun onViewFocused(view: View) {
        ((this as PathParser).primary as TabFeedController).onViewFocused(view)
        ((this as PathParser).secondary as ChannelPage).onViewFocused(view)
    }

    override fun responseType(): Type {
        return (this as PathParser).primary as Type
    }

    override fun adapt(q: retrofit2.Call<Any?>): Any? {
        val k = (this as PathParser).secondary as k_2
        return j_2(k.a, q)
    }

    /**
     * Failure path: any IOException is reported as INTERRUPTED through the same DispatchTask that
     * i posts at the end.
     */
    override fun onFailure(f0: Call, e1: IOException) {
        val l = (this as PathParser).primary as LoungeConnection
        val y1 = StreamResult.INTERRUPTED
        val b = l.lounge
        val m2 = b.owner as LoungeConstants
        m2.handler.post(DispatchTask(l, f0, y1, m2, 5))
    }

    /**
     * Returns video itself when no override is stored for its id or the override equals its itag;
     * otherwise returns a copy with the override. lookupItag reads the same map but returns only
     * the number.
     */
    fun withItag(video: Video): Video {
        val l = (this as PathParser).primary as HashMap<String, Int>
        val i = l[video.id]
        return if (i == null || i == video.progressSec) {
            video
        } else {
            video.copy(progressSec = i)
        }
    }

    /** Kind 12: [url] resolved against the release manifest's address, as manifest APK URLs are. */
    fun resolve(url: String): URI = ((this as PathParser).primary as URI).resolve(url)

    /**
     * Lowercases with Locale.ROOT, as the kind-12 constructor did when it built the set, so
     * differences in case do not matter.
     */
    fun parseAllowedUri(s: String): URI {
        val parsed = r4.a_2.q(s)
        val set = (this as PathParser).secondary as HashSet<String>
        val host = parsed.host.lowercase(java.util.Locale.ROOT)
        if (set.contains(host)) return parsed
        throw IOException("Release host not allowed")
    }

    /**
     * A status other than 200 ends at once: 400, 401, 403 and 410 give SESSION_GONE, and anything
     * else gives INTERRUPTED. On 200, each non-empty batch goes to the owner's handler as an
     * EventBatchTask, and a null batch ends the loop. The result is EOF only if some batch was
     * posted, and a DispatchTask always carries it after use has closed the response.
     */
    override fun onResponse(f0: Call, response: Response) {
        val l = (this as PathParser).primary as LoungeConnection
        val m2 = (this as PathParser).secondary as LoungeScreen
        // Streams lounge events until the call is cancelled or the body ends.
        val y1Result: StreamResult = try {
            response.use {
                val code = response.code
                if (code != 200) {
                    if (code != 403 && code != 410 && code != 400 && code != 401) {
                        StreamResult.INTERRUPTED
                    } else {
                        StreamResult.SESSION_GONE
                    }
                } else {
                    val source = YouTubeResponseParser.loungeBody(response)
                    var handledEvents = false
                    // Cancellation is checked only between batches.
                    while (!f0.isCanceled()) {
                        val events = LoungeParser.readEvents(source) ?: break
                        if (events.isEmpty()) {
                            continue
                        }
                        val b = l.lounge
                        val handler = (b.owner as LoungeConstants).handler
                        handler.post(EventBatchTask(l, f0, b, m2, events, 0))
                        handledEvents = true
                    }
                    if (handledEvents) StreamResult.EOF else StreamResult.INTERRUPTED
                }
            }
        } catch (e2: IOException) {
            // An IOException gives INTERRUPTED even after some batches were posted.
            StreamResult.INTERRUPTED
        }
        val b = l.lounge
        val m2_final = b.owner as LoungeConstants
        m2_final.handler.post(DispatchTask(l, f0, y1Result, m2_final, 5))
    }

    /**
     * Delegates to the m1.r_2 in primary, then passes the result through b.a when secondary holds
     * a non-empty list. A null or empty list returns the delegate's result unchanged.
     */
    override fun n(uri: Uri, k: t0.k_2): g1.b_2 {
        val b = ((this as PathParser).primary as m1.r_2).n(uri, k) as g1.b_2
        val m2_o1 = (this as PathParser).secondary as List<Nothing>?
        if (m2_o1 != null && !m2_o1.isEmpty()) {
            return b.a(m2_o1) as g1.b_2
        }
        return b
    }

    /**
     * Returns false when w4.a_2.g rejects o1. Otherwise returns true when i.g() is false, or when
     * i.e() holds and DEFAULT_PATH_LEAF_TO_NULL is among the options in m_ctx.m. In every other
     * case all names in i.e must appear in w4.a_2.e(o1).
     */
    override fun o(o1: Any?): Boolean {
        val i = (this as PathParser).secondary as u4.i_2
        val d = (this as PathParser).primary as u4.d_2
        val m_ctx = d.a
        if (!(m_ctx.l as JsonProvider).isMap(o1)) {
            return false
        }
        if (!i.g() || i.e() && (m_ctx.m as Set<*>).contains(n4.e.DEFAULT_PATH_LEAF_TO_NULL)) {
            return true
        }
        return (m_ctx.l as JsonProvider).getPropertyKeys(o1).containsAll(i.e)
    }

    /**
     * Writes a.a and a.b, each followed by a zero byte, then a.c and a.d as 8-byte big-endian
     * longs, then the raw bytes of a.e. writeBytes keeps only the low byte of each char. The
     * stream is reset first so each call starts empty, and toByteArray returns a new array.
     */
    fun serializeEntry(a: EventMessage): ByteArray {
        val dos = (this as PathParser).secondary as DataOutputStream
        val bos = (this as PathParser).primary as ByteArrayOutputStream
        bos.reset()
        return try {
            dos.writeBytes(a.schemeIdUri)
            dos.writeByte(0)
            dos.writeBytes(a.value)
            dos.writeByte(0)
            dos.writeLong(a.durationMs)
            dos.writeLong(a.id)
            dos.write(a.messageData)
            dos.flush()
            bos.toByteArray()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Wraps the delegate's result in a kind-15 instance with the same keys. The three-argument
     * constructor keeps argument order, so the result lands in primary, where n reads it.
     */
    override fun q(p: c1.p_2, m: c1.m_2): m1.r_2 {
        val parser = ((this as PathParser).primary as c1.t_2).q(p, m)
        val keys = (this as PathParser).secondary as List<*>?
        return PathParser(15, parser, keys)
    }

    /**
     * Null when the delegate has nothing for o. Otherwise the result is combined through t4.a_2.K
     * with a1.a_2(9, this), as y does.
     */
    override fun r(o: MediaMetadata): ListenableFuture<*>? {
        val future = ((this as PathParser).primary as d3_2).r(o)
        return if (future == null) null else t4.a_2.K(future, a1.a_2(9, (this as PathParser)))
    }

    override fun x(): m1.r_2 {
        val parser = ((this as PathParser).primary as c1.t_2).x()
        val keys = (this as PathParser).secondary as List<*>?
        return PathParser(15, parser, keys)
    }

    override fun y(bs: ByteArray): ListenableFuture<*>? {
        val loader = (this as PathParser).primary as d3_2
        val dec = loader.y(bs)
        return t4.a_2.K(dec, a1.a_2(9, (this as PathParser)))
    }

    /**
     * Skips leading blanks, requires '$' or '@' and builds u4.k_2 from it, and a bare root returns
     * without calling parseNext. The character after the root must be '.' or '[', so "$a" fails.
     */
    fun parseRootPath(): u4.c_2 {
        val y = this.secondary as c9.y_2
        while (y.h(y.l)) {
            val d = y.d()
            if (d == ' ' || d == '\t' || d == '\n' || d == '\r') {
                y.i(1)
            } else {
                break
            }
        }
        val d = y.d()
        if (d != '$' && d != '@') {
            throw n4.c_2("Path must start with '$' or '@'", 4)
        }
        val rootDollar = y.d()
        val path = u4.k_2(rootDollar)
        if (!y.f()) {
            y.i(1)
            if (y.d() != '.' && y.d() != '[') {
                throw n4.c_2("Illegal character at position ${y.l} expected '.' or '[", 4)
            }
            (this as PathParser).parseNext(u4.j_2(path))
        }
        return u4.c_2(path, path.f == "$")
    }

    fun lookupItag(video: Video): Int {
        val l = (this as PathParser).primary as HashMap<String, Int>
        val i = l[video.id]
        return i ?: video.progressSec
    }

    /**
     * Builds the read-only snapshot once and caches it in secondary, so entries added to primary
     * later stay unseen until reset clears it. Synchronized so that two first callers cannot each
     * build a snapshot.
     */
    @Synchronized
    fun unmodifiableCopy(): Map<*, *> {
        if ((this as PathParser).secondary == null) {
            (this as PathParser).secondary = Collections.unmodifiableMap(HashMap((this as PathParser).primary as HashMap<*, *>))
        }
        return (this as PathParser).secondary as Map<*, *>
    }

    /**
     * With a stack in secondary, b goes to the top k3_2's a list when that list is non-empty, and
     * to its b list otherwise. Without a stack it goes to the list in primary.
     */
    fun addNode(b: c9.b2_2) {
        val m2 = (this as PathParser).secondary as ArrayList<k3_2>?
        val list: MutableList<c9.b2_2> = if (m2 != null) {
            val k = m2[m2.size - 1]
            if (k.a.size > 0) k.a else k.b
        } else {
            (this as PathParser).primary as ArrayList<c9.b2_2>
        }
        list.add(b)
    }

    /**
     * Adds l to the kind-8 set, where a duplicate is kept only once, and returns a ListenerHandle
     * bound to this instance.
     */
    fun addListener(l: (Any?) -> Any?): ListenerHandle {
        ((this as PathParser).secondary as LinkedHashSet<(Any?) -> Any?>).add(l)
        return ListenerHandle(12, (this as PathParser), l)
    }

    /**
     * A zero h.b selects x3.u_2 carrying h.a, and any other value selects a8.i_2 with h.b. Either
     * task goes to the executor held in secondary.
     */
    fun notifyFontResult(h: b0.h_2) {
        val m2 = (this as PathParser).secondary as Executor
        val l = (this as PathParser).primary as u4.j_2
        if (h.b == 0) {
            val runnable = x3.u_2(1, l, h.a)
            m2.execute(runnable)
        } else {
            val runnable = a8.i_2(l, h.b)
            m2.execute(runnable)
        }
    }

    /**
     * Grows primary so that index i is valid and pads the new slots with -1. A null array starts
     * at max(i, 10) + 1 entries, 11 for i=3. An existing one doubles until it is larger than i:
     * size 10 with i=25 becomes 40, with slots 10 to 39 set to -1.
     */
    fun ensureCapacity(i: Int) {
        val l = (this as PathParser).primary as IntArray?
        if (l == null) {
            val arr = IntArray(Math.max(i, 10) + 1)
            (this as PathParser).primary = arr
            java.util.Arrays.fill(arr, -1)
        } else if (i >= l.size) {
            var n = l.size
            while (n <= i) {
                n *= 2
            }
            val arr = IntArray(n)
            (this as PathParser).primary = arr
            System.arraycopy(l, 0, arr, 0, l.size)
            java.util.Arrays.fill((this as PathParser).primary as IntArray, l.size, n, -1)
        }
    }

    /**
     * Kind 0 prints the class, the method and the arguments, as in "a.B.run() [1, 2]".
     */
    override fun toString(): String {
        return if (this.kind == 0) {
            val l = (this as PathParser).primary as Method
            val it = (this as PathParser).secondary as List<*>
            String.format("%s.%s() %s", l.declaringClass.name, l.name, it)
        } else {
            super.toString()
        }
    }

    /**
     * Kind 8 empties the map, then reports every removed key to every listener. Kind 16 sets all
     * tags to -1 and drops secondary. Any other kind drops both slots.
     */
    fun reset() {
        if (this.kind == 8) {
            val l = (this as PathParser).primary as HashMap<*, *>
            val keys = l.keys
            // The keys are taken before clear() so they can still be reported afterwards.
            val keyList = keys.toList()
            l.clear()
            val it = keyList.iterator()
            while (it.hasNext()) {
                val str1 = it.next()
                val callbacks = ((this as PathParser).secondary as LinkedHashSet<*>).toList()
                val itCallback = callbacks.iterator()
                while (itCallback.hasNext()) {
                    val callback = itCallback.next() as (Any?) -> Any?
                    callback.invoke(str1 as String)
                }
            }
        } else if (this.kind == 16) {
            val tags = (this as PathParser).primary as IntArray?
            if (tags != null) {
                java.util.Arrays.fill(tags, -1)
            }
            (this as PathParser).secondary = null
        } else {
            (this as PathParser).primary = null
            (this as PathParser).secondary = null
        }
    }

    /**
     * Looks up the constructor through g5.d_2.b while holding the AtomicBoolean's lock, then calls
     * it with os outside the lock. A lookup failure other than ClassNotFoundException becomes
     * RuntimeException, and a failure inside the constructor becomes IllegalStateException.
     */
    fun createExtractor(vararg os: Any?): Extractor? {
        val m2 = (this as PathParser).secondary as AtomicBoolean
        var constructor: Constructor<*>? = null
        synchronized(m2) {
            val triedClass = (this as PathParser).secondary as AtomicBoolean
            if (!triedClass.get()) {
                try {
                    val l = (this as PathParser).primary as g5.d_2
                    constructor = l.b()
                } catch (e: ClassNotFoundException) {
                    ((this as PathParser).secondary as AtomicBoolean).set(true)
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        // Null once the class has been found missing. A successful lookup is not cached, so it
        // runs again on every call.
        if (constructor == null) return null
        return try {
            val r = constructor!!.newInstance(*os)
            r as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Posts p1.e0_2 for c only when a handler was kept, as in postUpdate.
     */
    fun notifyListener(c: DecoderCounters): Unit {
        synchronized(c) {}
        val l = (this as PathParser).primary as Handler?
        if (l != null) {
            val callback = p1.e0_2((this as PathParser).secondary, c, 1)
            l.post(callback)
        }
    }
}
