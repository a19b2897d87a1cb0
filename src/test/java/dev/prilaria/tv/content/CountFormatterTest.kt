/*
 * Pins three small helpers with fixed inputs: formatCount divides a count by a unit and keeps at
 * most one decimal, COUNT_PATTERN captures a number and one suffix, and isVideoId accepts only
 * eleven URL-safe characters.
 */
package dev.prilaria.tv.content

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountFormatterTest {
    @Test
    fun countsAreRoundedDownToOneDecimalWithoutTrailingZeros() {
        // 1,299,999 / 1,000,000 is 1.299999, which is cut down to 1.2 rather than rounded up to
        // 1.3.
        assertEquals("1.2", CountFormatter.formatCount(1_299_999, 1_000_000))
        assertEquals("1000", CountFormatter.formatCount(1_000_000, 1_000))
        assertEquals("0", CountFormatter.formatCount(50, 1_000))
    }

    @Test
    fun countPatternTakesDigitsAndOneSuffix() {
        val match = CountFormatter.COUNT_PATTERN.find("1,5 万")!!
        assertEquals("1,5", match.groupValues[1])
        assertEquals("万", match.groupValues[2])
        assertFalse(CountFormatter.COUNT_PATTERN.matches("12 KB"))
    }

    @Test
    fun videoIdsAreElevenUrlSafeCharacters() {
        assertTrue("dQw4w9WgXcQ".isVideoId())
        assertFalse("dQw4w9WgXc".isVideoId())
        assertFalse("dQw4w9WgXc!".isVideoId())
    }
}
