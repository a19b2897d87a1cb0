// Stands in for java.util.regex.Pattern.TreeInfo as the look-behind copy measures it: the minimum
// and maximum match length and whether the maximum is bounded (kind and flags are the merged
// class's constructor values; a fresh measurement starts at 0, 0 and bounded).
package metrics

class LookBehindInfo(private val kind: Int, private val flags: Byte) {
    var minLength = 0
    var maxLength = 0
    var bounded = true
}
