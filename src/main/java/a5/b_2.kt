/*
 * Small lambdas the guest-history readers hand to the content tasks, picked by kind: 22 keeps the
 * non-blank stored rows, 23 picks the first video that can be resumed (as the account-history read
 * does).
 */
package a5

import dev.prilaria.tv.content.Video

class b_2(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        22 -> (p1 as String).isNotBlank()
        else -> (p1 as Sequence<*>).firstOrNull { (it as Video?)?.isFinished == true }
    }
}
