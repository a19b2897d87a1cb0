/*
 * Formats counts by dividing them to one decimal place, and holds a pattern for digit strings with
 * an optional one-character suffix.
 */
package dev.prilaria.tv.content

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

object CountFormatter {
    @JvmField
    val COUNT_PATTERN =
        Regex("^([0-9][0-9.,]*)\\s*([KMBkmb\u4e07\u842c\u4ebf\u5104\ub9cc]?)$")

    /** Divides [value] by [divisor] to one decimal, rounded down, without trailing zeros. */
    fun formatCount(value: Long, divisor: Long): String {
        // Example: 1_234_567 divided by 1_000_000 gives 1.2, and 1_000_000 divided by 1_000 prints
        // "1000".
        val scaled = BigDecimal(value).divide(BigDecimal(divisor), 1, RoundingMode.DOWN)
        // A zero result, such as 50 divided by 1_000, always prints "0".
        return (if (scaled.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else scaled.stripTrailingZeros())
            .toPlainString()
    }

    /** The count pattern and the formatter under the names some callers use. */
    val countPattern get() = COUNT_PATTERN

    fun formatScaled(value: Long, divisor: Long): String = formatCount(value, divisor)
}
