package dev.prilaria.tv.content.youtube

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionListTest {
    @get:Rule val site = StandInSite()

    @Test
    fun subscribedChannelsAreListedWithTheirLiveFlag() {
        for (id in listOf("UCstandinCooking0000001x", "UCstandinNews0000000003x")) {
            site.innertube("subscription/subscribe", """{"channelIds":["$id"]}""")
        }
        // A null result would throw here, so the test also requires that loading succeeds.
        val channels = SubscriptionListLoader().loadSubscriptions()!!
        assertEquals(listOf("UCstandinCooking0000001x" to false, "UCstandinNews0000000003x" to true),
            channels.map { it.title to it.selected })
    }
}
