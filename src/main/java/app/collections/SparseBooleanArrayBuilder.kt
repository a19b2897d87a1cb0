/*
 * Collects integer keys into a SparseBooleanArray and freezes them once into a SparseBooleanSet,
 * with the built flag blocking further adds and a second build. The same values field is read as a
 * SubscriptionScreen by isRtlText, which finds the first strong direction in a text and falls back
 * to the built flag when the text has none.
 */
package app.collections

import android.util.SparseBooleanArray
import androidx.media3.common.FlagSet
import com.google.common.base.Preconditions

class SparseBooleanArrayBuilder(var values: Any?) {
    var built: Boolean = false
    
    constructor() : this(SparseBooleanArray())

    constructor(capacity: Int) : this(SparseBooleanArray(capacity))

    constructor(owner: String) : this(owner as Any?)

    constructor(heuristic: SubscriptionScreen, built: Boolean) : this(heuristic) {
        this.built = built
    }
    
    fun add(key: Int) {
        // Adding after build fails the check; each key is appended with the value true.
        Preconditions.checkState(!built)
        (values as SparseBooleanArray).append(key, true)
    }
    
    /**
     * Copies by position, from 0 up to the size of other.flags.
     */
    fun addAll(other: FlagSet) {
        for (i in 0 until other.size()) {
            add(other.get(i))
        }
    }
    
    fun addAll(vararg ints: Int) {
        for (i in ints) {
            add(i)
        }
    }
    
    fun build(): FlagSet {
        // build succeeds once; afterwards both add and build fail the check.
        Preconditions.checkState(!built)
        built = true
        return (values as SparseBooleanArray).let { f -> FlagSet.Builder().addAll(*IntArray(f.size()) { f.keyAt(it) }).build() }
    }
    
    fun isBuilt(): Boolean = built

    // Looks at the first strongly directional character among the first [count] characters.
    fun isRtlText(sequence: CharSequence, count: Int): Boolean {
        // Rejects a negative count or a count larger than the sequence length.
        if (count < 0 || sequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        val heuristic = values as SubscriptionScreen?
        if (heuristic == null) {
            return isBuilt()
        }
        // State 2 means no strong character yet, 0 means right-to-left and 1 means left-to-right;
        // the loop stops at the first character that sets 0 or 1.
        var state = 2
        var index = 0
        while (index < count && state == 2) {
            val directionality = Character.getDirectionality(sequence[index].toInt())
            when (directionality.toInt()) {
                // Example: for "1א" the digit is EUROPEAN_NUMBER and keeps state 2, then the
                // Hebrew letter is RIGHT_TO_LEFT and sets 0, so the result is true.
                1, 2 -> {
                    state = 0
                    index++
                    continue
                }
                0 -> {
                    state = 1
                    index++
                    continue
                }
                14, 15 -> {
                    state = 1
                    index++
                    continue
                }
                16, 17 -> {
                    state = 0
                    index++
                    continue
                }
                else -> {
                    state = 2
                    index++
                    continue
                }
            }
        }
        if (state == 0) {
            return true
        }
        // If no strong character was found, the answer is the built flag.
        if (state != 1) {
            return isBuilt()
        }
        return false
    }
}
