/*
 * Checks update upkeep under Robolectric against the app's real files directory and its "updates"
 * preferences. MaintenanceTask should clear a saved ready release and its packages, and
 * ListUtils.pruneExcept should keep only one version's files. The tests also cover the field
 * layout that ReleaseInfo.toJson writes and how UpdateFailure.classify maps exceptions to
 * FailureReason values.
 */
package dev.prilaria.tv.update

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.ListUtils
import java.io.File
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class UpdateUpkeepTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The version name holds quotes and the notes hold a newline, so the JSON test shows toJson
     * escapes both and they read back unchanged.
     */
    private val release = ReleaseInfo(1000, "9.9.0 \"x\"", 21, "arm64-v8a", "https://updates.example/a.apk", "ab".repeat(32), 42, "Notes\nmore")

    /**
     * Sorted because File.list gives no fixed order.
     */
    private fun files() = context.filesDir.list()!!.sorted()

    @Test
    fun forgettingTheReadyReleaseDropsItsManifestAndEveryPackage() {
        val prefs = context.getSharedPreferences("updates", 0)
        prefs.edit().putString("ready_manifest", release.toJson()).commit()
        for (name in listOf("update-1000.apk", "update-999.apk", "notes.txt")) File(context.filesDir, name).writeText("x")
        MaintenanceTask(context, 0).run()
        assertNull(prefs.getString("ready_manifest", null))
        // Both update packages go, whether or not they match the saved release's version 1000,
        // while notes.txt stays.
        assertEquals(listOf("notes.txt"), files())
    }

    @Test
    fun pruningKeepsOnlyTheGivenReleasesPackage() {
        for (name in listOf("update-1000.apk", "update-999.apk", "update-1000.apk.part")) File(context.filesDir, name).writeText("x")
        ListUtils.pruneExcept(context.filesDir, 1000)
        // Files of version 1000 survive, including the partial .part download, and update-999.apk
        // is removed.
        assertEquals(listOf("update-1000.apk", "update-1000.apk.part"), files())
    }

    @Test
    fun savedManifestHoldsTheApkUnderItsAbi() {
        val json = JsonParser.parseString(release.toJson()).asJsonObject
        // Key order is checked too: Gson's JsonObject keeps insertion order, so toJson must write
        // the fields in this order.
        assertEquals(listOf("versionCode", "versionName", "minSdk", "apks", "releaseNotes"), json.keySet().toList())
        assertEquals("9.9.0 \"x\"", json["versionName"].asString)
        // The APK entry sits under its ABI string inside apks, not at the top level.
        val apk = json["apks"].asJsonObject["arm64-v8a"].asJsonObject
        assertEquals(42L, apk["sizeBytes"].asLong)
        assertEquals("https://updates.example/a.apk", apk["url"].asString)
        assertEquals("Notes\nmore", json["releaseNotes"].asString)
    }

    @Test
    fun failuresAreClassified() {
        assertEquals(FailureReason.SIGNATURE, UpdateFailure.classify(InstallException(FailureReason.SIGNATURE)))
        // An UnknownHostException counts as offline, and an exception of any other type falls to
        // FAILED.
        assertEquals(FailureReason.OFFLINE, UpdateFailure.classify(UnknownHostException()))
        assertEquals(FailureReason.FAILED, UpdateFailure.classify(IllegalStateException()))
    }
}
