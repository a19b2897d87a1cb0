// Stands in for java.util.regex.Pattern.TreeInfo as the look-behind copy measures it: the minimum
// and maximum match length and whether the maximum is bounded.
package metrics

class LookBehindInfo(var minLength: Int, flags: Byte) {
    var maxLength = 0
    var bounded = flags.toInt() == 0
}
