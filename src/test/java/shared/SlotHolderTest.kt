package shared

import dev.prilaria.tv.content.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SlotHolderTest {
    @Test
    fun theQueueBelongsToOneAccountAndTellsWhetherItIsEmpty() {
        val told = ArrayList<Boolean>()
        val queue = SlotHolder({ nonEmpty: Boolean -> told.add(nonEmpty) })
        val a = queue.setCurrentName("a")
        a.add(Video("v1", "t", "c", "ch", 60))
        assertSame(a, queue.itemsFor("a"))
        assertEquals(1, queue.videos.size)
        // Another account's list replaces the kept one.
        assertTrue(queue.setCurrentName("b").isEmpty())
        assertEquals("b", queue.accountId)
        queue.onChanged(false)
        assertEquals(listOf(false), told)
    }
}
