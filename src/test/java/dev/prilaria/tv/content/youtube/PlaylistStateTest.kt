/*
 * Checks parsePlaylistResponse, which reads a playlist page into OwnedSavedState. Its first value
 * tells whether the playlist is saved, or null when unknown, and its second follows the page's
 * isEditable. It answers only for the playlist id it is asked about. The first test saves a
 * playlist through the site's like/like call and reads its TV page again; the second builds TV
 * pages from toggle buttons and headers.
 */
package dev.prilaria.tv.content.youtube

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import java.io.StringReader

class PlaylistStateTest {
    @get:Rule val site = StandInSite()

    private fun read(json: String, id: String = "PL1") = YouTubeResponseParser.parsePlaylistResponse(StringReader(json), id)

    private fun tvPage(id: String) = site.innertube("browse", """{"browseId":"VL$id","context":{"client":{"clientName":"TVHTML5"}}}""")

    @Test
    fun savingAForeignPlaylistShowsInItsPage() {
        assertEquals(OwnedSavedState(false, false), read(tvPage("PLstandinRailway02"), "PLstandinRailway02"))
        site.innertube("like/like", """{"target":{"playlistId":"PLstandinRailway02"}}""")
        assertEquals(OwnedSavedState(true, false), read(tvPage("PLstandinRailway02"), "PLstandinRailway02"))
        // Asking about an id other than the page's own gives null.
        assertNull(read(tvPage("PLstandinRailway02"), "PLstandinBestOf01"))
    }

    @Test
    fun onlyAnEnabledLibraryAddToggleGivesTheSavedFlag() {
        fun page(vararg toggles: String, header: String = "") = """{$header"contents":{"tvBrowseRenderer":{"content":{"tvSurfaceContentRenderer":{"content":{"twoColumnRenderer":{
            "leftColumn":{"entityMetadataRenderer":{"buttons":[${toggles.joinToString { """{"toggleButtonRenderer":$it}""" }}]}},
            "rightColumn":{"playlistVideoListRenderer":{"playlistId":"PL1","isEditable":true}}}}}}}}}"""
        val add = """{"defaultIcon":{"iconType":"LIBRARY_ADD"},"isToggled":true}"""
        // The toggled LIBRARY_ADD button sets saved to true; the LIBRARY_REMOVE button does not
        // change it.
        assertEquals(OwnedSavedState(true, true), read(page(add, """{"defaultIcon":{"iconType":"LIBRARY_REMOVE"},"isToggled":false}""")))
        // An isDisabled that is not a boolean leaves the saved flag unknown.
        assertEquals(OwnedSavedState(null, true), read(page("""{"defaultIcon":{"iconType":"LIBRARY_ADD"},"isDisabled":"no","isToggled":true}""")))
        // An icon given as a bare string instead of an object is not read, so saved stays unknown.
        assertEquals(OwnedSavedState(null, true), read(page("""{"defaultIcon":"LIBRARY_ADD","isToggled":true}""")))
        // Without a browse result the header decides, and it never knows the saved flag.
        assertEquals(OwnedSavedState(null, false), read("""{"header":{"playlistHeaderRenderer":{"playlistId":"PL1","isEditable":false}},"contents":[]}"""))
        // When both are present the browse result wins, so isEditable true beats the header's
        // false.
        assertEquals(OwnedSavedState(true, true), read(page(add, header = """"header":{"playlistHeaderRenderer":{"playlistId":"PL1","isEditable":false}},""")))
    }
}
