/*
 * Checks the crash path from CrashHandler through CrashReporter to disk. A crash saves one report
 * with the current screen, the main-thread flag and every class in its cause chain, and the
 * throwable then goes to the next handler. Older reports are dropped after the third.
 */
package dev.prilaria.tv

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class CrashReportingTest {
    private val dir = Files.createTempDirectory("crash").toFile()

    @After
    fun tearDown() {
        // screenSupplier is shared across instances, so it is cleared here to keep one test's
        // screen out of the next.
        CrashReporter.screenSupplier = null
        dir.deleteRecursively()
    }

    @Test
    fun handlerSavesTheScreenAndCauseChainThenPassesOn() {
        val reporter = CrashReporter(File(dir, "crashes.log"))
        var passedOn: Throwable? = null
        CrashReporter.screenSupplier = { Screen("HOME", "dev.prilaria.tv.library.LibraryPage", null) }
        // The current thread is passed as the main thread, which is why the report holds
        // "main":true.
        val handler = CrashHandler(reporter, Thread.currentThread()) { _, e -> passedOn = e }
        val crash = IllegalStateException("outer", IllegalArgumentException("inner"))

        handler.uncaughtException(Thread.currentThread(), crash)

        val report = reporter.loadPendingReports().single()
        // The report shortens the page to "library.LibraryPage", without the package prefix.
        assertTrue(report, report.contains("\"section\":\"HOME\",\"page\":\"library.LibraryPage\""))
        assertTrue(report.contains("\"main\":true"))
        assertTrue(report.contains("java.lang.IllegalStateException") && report.contains("java.lang.IllegalArgumentException"))
        assertEquals(crash, passedOn)
    }

    @Test
    fun onlyTheThreeNewestReportsAreKept() {
        val reporter = CrashReporter(File(dir, "crashes.log"))
        // Times are 1000 to 4000 ms and the report stores them as seconds 1 to 4, so keeping the
        // newest three leaves 2, 3 and 4.
        for (i in 1..4) reporter.saveCrash(RuntimeException(), false, null, i * 1000L)
        val times = reporter.loadPendingReports().map { it.substringAfter("\"time\":").substringBefore(',') }
        assertEquals(listOf("2", "3", "4"), times)
    }
}
