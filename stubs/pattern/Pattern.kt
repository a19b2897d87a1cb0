// Stands in for java.util.regex.Pattern's compiler, node and look-behind node as the look-behind
// copy uses them.
package pattern

import metrics.LookBehindInfo

interface PatternCompiler {
    fun error(message: String): Throwable
}

interface PatternNode {
    fun measure(info: LookBehindInfo)
}

class PatternResult {
    var maxLength = 0
    var minLength = 0
}
