/*
 * Drives crash handling in the example host under Robolectric against the stub server. The class
 * installs a host default handler that records every throwable, which the library's start then
 * wraps. crash() calls whichever default handler is installed, so each test sees both the
 * library's work and whether the host's handler still ran. Results are read from the saved report
 * file, the crash-report zip folder, the dialog shown on the next activity start, and the tickets
 * and files the stub received. Settings flags toggle the dialog, crash reporting and the
 * report-in-progress state between calls.
 */
package com.syvinor.example

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import com.syvinor.shake.internal.CrashReportFiles
import com.syvinor.shake.internal.ReportDataHolder
import com.syvinor.shake.internal.ReportStorage
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeCore
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.stubs.StubStore
import com.syvinor.shake.ui.ShakeActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/**
 * Crashes in the example host: a fatal one saved and offered on the next activity start, a non-fatal
 * one from the host's code, and the library's own crash zip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class CrashTest {

    companion object {
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
        /**
         * Holds the JVM's default handler from before the class, which is put back once all tests
         * have run.
         */
        private var original: Thread.UncaughtExceptionHandler? = null
        /** The host's own default handler, the one the start must keep calling. */
        private val caught = mutableListOf<Throwable>()
        /**
         * It only records the throwable, so a crash passed on to it ends no thread and no process.
         */
        private val hostHandler = Thread.UncaughtExceptionHandler { _, e -> caught.add(e) }

        @BeforeClass @JvmStatic
        fun start() {
            original = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(hostHandler)
        }

        @AfterClass @JvmStatic
        fun close() {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    /** Drops the handlers this test's start installed. */
    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(hostHandler)

    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = ShakeCore.getSettings()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 1000 times, 10 ms apart, which is longer than the waits in the other test
     * classes.
     */
    private fun <T> waitFor(done: () -> T?): T? {
        repeat(1000) {
            idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Calls the installed default handler directly on the test thread, so the crash path runs
     * without any thread actually dying.
     */
    private fun crash(throwable: Throwable) = Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), throwable)

    private fun thrown(message: String, vararg frames: String, cause: Throwable? = null) = IllegalStateException(message, cause).apply {
        stackTrace = frames.map { StackTraceElement(it.substringBeforeLast('.'), it.substringAfterLast('.'), null, 1) }.toTypedArray()
    }

    /**
     * Builds a crash with a single host frame, outside the library's package.
     */
    private fun hostCrash(message: String) = thrown(message, "com.host.MainActivity.onClick")

    /**
     * A crash ticket is matched on its crash flag and on a title equal to the exception's
     * toString.
     */
    private fun crashTicket(title: String) = waitFor { stub.tickets().firstOrNull { it.crash() && it.title() == title } }

    /**
     * A saved crash is offered when a host activity starts, and the latest alert dialog counts
     * only if it is still showing.
     */
    private fun showsCrashDialog(): AlertDialog? {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    }

    @Test
    fun fatalCrashIsSavedAndOnTheNextStartConfirmOpensTheFormWithIt() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // The host activity is alive at the crash, so the saved report gets a screenshot, as
        // checked below.
        crash(hostCrash("boom"))

        assertEquals("the host's handler still runs", "boom", caught.last().message)
        // The report is read back from report.object in the app's private crash folder.
        val saved = ReportStorage().read(File(app.getDir("crash", Context.MODE_PRIVATE), "report.object"))!!
        assertEquals(ReportType.FATAL, saved.reportType)
        assertTrue(saved.stackTrace!!.startsWith("java.lang.IllegalStateException: boom"))
        // More threads are recorded than the crashing one alone.
        assertTrue(saved.threads!!.size > 1)
        assertTrue(File(saved.localScreenshot!!).length() > 0)

        // Confirming the dialog opens ShakeActivity with the saved crash: the screen extra is 1,
        // and the chat arguments hold its screenshot path and stack trace.
        showsCrashDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ShakeActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("shakeScreen", -1))
        val arguments = ServiceLocator.getChatArguments()
        assertEquals(saved.localScreenshot, arguments.screenshot)
        assertEquals(saved.stackTrace, arguments.report!!.stackTrace)
    }

    @Test
    fun dismissedOrWithTheDialogOffTheCrashReachesTheStubAsACrashTicket() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        crash(hostCrash("dismissed"))
        // Cancelling, rather than confirming, sends the crash as a ticket titled with the
        // exception's toString.
        showsCrashDialog()!!.cancel()
        val ticket = crashTicket("java.lang.IllegalStateException: dismissed")!!
        assertEquals("FATAL", ticket.report().get("report_type").asString)
        // The screenshot went to the stub, so its URL points there.
        assertTrue(ticket.report().get("screenshot_url").asString.startsWith(stub.url()))

        // With the dialog off, the next start sends the crash without showing anything, so the
        // count of shown dialogs stays the same.
        settings.crashDialogEnabled = false
        val dialogs = ShadowDialog.getShownDialogs().size
        crash(hostCrash("no dialog"))
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        assertNotNull(crashTicket("java.lang.IllegalStateException: no dialog"))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    /** With no host activity alive, the crash is saved without a screenshot; the example's own frames are not the library's. */
    @Test
    fun crashAfterTheHostActivityIsGoneIsSavedAndReachesTheStub() {
        // The host activity runs through its whole life first, so no activity is alive when the
        // crash comes.
        Robolectric.buildActivity(ExampleActivity::class.java).setup().pause().stop().destroy()
        // This exception carries the test's real stack, whose frames are in the example's package,
        // so no library zip is written.
        crash(IllegalStateException("gone"))
        assertTrue("no library zip", CrashReportFiles.getCrashReportsDir(app).listFiles()!!.isEmpty())
        assertEquals(ReportType.FATAL, ReportStorage().read(File(app.getDir("crash", Context.MODE_PRIVATE), "report.object"))!!.reportType)
        showsCrashDialog()!!.cancel()
        assertNotNull(crashTicket("java.lang.IllegalStateException: gone"))
    }

    @Test
    fun nonFatalCarriesTheMetadataAndIsSentOnlyWhenReportingIsOnAndNoReportInProgress() {
        // Also after the host's activity is gone, without a screenshot.
        Robolectric.buildActivity(ExampleActivity::class.java).setup().pause().stop().destroy()
        ReportDataHolder.putMetadata("plan", "gold")
        // A non-fatal is not sent while a report is in progress.
        settings.reportInProgress = true
        ShakeCore.reportNonFatal(hostCrash("in progress"), "in progress")
        settings.reportInProgress = false
        // A non-fatal is not sent while crash reporting is off.
        settings.crashReportingEnabled = false
        ShakeCore.reportNonFatal(hostCrash("off"), "off")
        settings.crashReportingEnabled = true
        // A null throwable sends nothing, as the single() below requires.
        ShakeCore.reportNonFatal(null, "null")
        ShakeCore.reportNonFatal(hostCrash("handled"), "handled")

        // Sent one after another: when the last is in, the others would be too.
        val nonFatal = waitFor {
            stub.tickets().filter { it.crash() && it.report().get("report_type").asString == "NON_FATAL" }.takeIf { it.isNotEmpty() }
        }!!.single()
        // Cleared after the wait, so the plan entry does not stay in the holder.
        ReportDataHolder.clearMetadata()
        val metadata = nonFatal.report().getAsJsonObject("metadata")
        assertEquals("gold", metadata.get("plan").asString)
        // The message passed with the non-fatal is stored in the metadata under the key message.
        assertEquals("handled", metadata.get("message").asString)
    }

    @Test
    fun libraryCrashLeavesAZipThatTheNextSendUploadsAndDeletes() {
        // The top frame lies in the library's package, so the host's handler still runs and a zip
        // is left in the crash reports folder.
        crash(thrown("inside", "com.syvinor.shake.internal.BubblePresenter.showBubbleIfNeeded"))
        assertEquals("inside", caught.last().message)

        val zip = CrashReportFiles.getCrashReportsDir(app).listFiles()!!.single()
        ZipFile(zip).use {
            assertNotNull(it.getEntry("logs.txt"))
            val info = it.getInputStream(it.getEntry("info.txt")).reader().readText()
            // info.txt opens with a DEVICE INFO heading and the application id, and it lists the
            // permissions.
            assertTrue(info, info.startsWith("DEVICE INFO\nApplication ID: ${app.packageName}\n") && info.contains("Permissions:"))
        }

        // sendPendingReports uploads the waiting zips. The wait ends when the stub holds a
        // crash-report file and the local zip is gone.
        ServiceLocator.getCrashTracker().sendPendingReports()
        val uploaded: StubStore.StoredFile = waitFor { stub.files().firstOrNull { it.crashReport() && !zip.exists() } }!!
        assertEquals(zip.name, uploaded.name())
    }

    @Test
    fun onlyTheLibrarysStackLeavesAZipFatalsOnlyWhenEnabledAndTheHostHandlerAlwaysRuns() {
        val dir = CrashReportFiles.getCrashReportsDir(app)
        // Crashes, checks that the host's handler got the same throwable, then empties the zip
        // folder and reports whether anything was in it, so each case starts clean.
        fun zipped(throwable: Throwable): Boolean {
            crash(throwable)
            assertEquals(throwable, caught.last())
            return dir.listFiles()!!.onEach { it.delete() }.isNotEmpty()
        }
        val library = "com.syvinor.shake.internal.TouchListenerManager"
        assertFalse(zipped(hostCrash("host")))
        // A library frame counts even when it sits below a host frame.
        assertTrue(zipped(thrown("library below the host", "com.host.View.onTouch", "$library.onTouch")))
        // The library's dispatchTouchEvent counts only as the top frame; below a host frame, as in
        // the next case, it leaves no zip.
        assertTrue(zipped(thrown("ignored method on top", "$library.dispatchTouchEvent")))
        assertFalse(zipped(thrown("ignored method below the host", "com.host.View.onTouch", "$library.dispatchTouchEvent")))
        // A library frame in the cause counts as well, even though the outer stack belongs to the
        // host.
        assertTrue(zipped(thrown("library cause", "com.host.Main.run", cause = thrown("cause", "$library.intercept"))))

        // The crashes above were saved as reports too.
        File(app.getDir("crash", Context.MODE_PRIVATE), "report.object").delete()
        // With crash reporting off, the host's handler still receives the crash, but no report is
        // stored.
        settings.crashReportingEnabled = false
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        crash(hostCrash("off"))
        assertEquals("off", caught.last().message)
        assertFalse(ReportStorage().hasCrashReport())
    }
}
