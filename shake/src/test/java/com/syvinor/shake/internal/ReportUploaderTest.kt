/*
 * A MockWebServer acts as the backend for every test in the class. The dispatcher records each
 * call's name in calls, answers with the code set in codes, and keeps the last ticket body. Before
 * each test the library is restarted and the records are cleared. Reports are built from files in
 * filesDir and sent through the ReportUploader from ServiceLocator. waitFor polls for the result,
 * idling the main looper between checks so that work posted to the main thread runs.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.ShakeScreen
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile
import com.syvinor.shake.ui.ShakeActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Report delivery through ReportUploader: upload order, the 413 drops, the 403 archive and a
 * failed ticket kept for the next sync. The stub server accepts every upload, so these run against
 * a server whose answers each test sets; it registers no user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ReportUploaderTest {

    /**
     * These are static and shared by all tests, which is why start clears them.
     */
    companion object {
        private val server = MockWebServer()

        /** The answer by uploaded file name, or "ticket" for the ticket; 200 when not set. */
        private val codes = ConcurrentHashMap<String, Int>()

        /** What reached the server, in order: the file names and "ticket". */
        private val calls = CopyOnWriteArrayList<String>()
        /**
         * This is overwritten by every ticket request; the tests read the one from their last
         * send.
         */
        private var ticketBody = ""

        @BeforeClass @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // The file name is taken from filename="…" in the multipart body; the !! fails
                    // the request when it is missing.
                    val body = request.body.readUtf8()
                    val name = when (request.path) {
                        "/api/2.0/files" -> Regex("filename=\"([^\"]+)\"").find(body)!!.groupValues[1]
                        "/api/2.0/issue_tracking/apps" -> "ticket".also { ticketBody = body }
                        else -> return MockResponse().setResponseCode(404)
                    }
                    calls.add(name)
                    return MockResponse().setResponseCode(codes[name] ?: 200)
                        .setBody(if (name == "ticket") "{\"id\":\"t1\"}" else "{\"url\":\"https://files/$name\"}")
                }
            }
            server.start()
            // The library is pointed at the stub server through this property before any test
            // starts it.
            System.setProperty("shake.server.url", server.url("/").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.shutdown()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        ShakeCore.start(app, "key")
        // Clearing after the start counts only the calls the test itself makes.
        calls.clear()
        codes.clear()
    }

    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }

    private fun pending() = ServiceLocator.getReportUploader().pendingReports

    /**
     * Up to 500 rounds with a 10 ms sleep each, about five seconds, before failing. The first
     * non-null result is returned.
     */
    private fun <T> waitFor(done: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Sends the report; true when the listener is told of success. */
    private fun send(report: ShakeReport): Boolean {
        // This stays null until the listener is called, which is what waitFor waits for.
        var delivered: Boolean? = null
        ServiceLocator.getReportUploader().sendReport(report, object : ReportUploadListener {
            override fun onSuccess(reportId: String) { delivered = true }
            override fun onFailure() { delivered = false }
        })
        return waitFor { delivered }
    }

    @Test
    fun screenshotVideoAndFilesGoUpBeforeTheTicketAndWhatIsTooLargeIsDropped() {
        codes["big.txt"] = 413
        val report = ShakeReport().apply {
            localScreenshot = file("shot.png").path
            localVideo = file("video.mp4").path
            localFiles.add(ShakeFile(file("a.txt")))
            localFiles.add(ShakeFile(file("big.txt")))
        }

        assertTrue(send(report))
        // Uploads go screenshot, then video, then files in list order, then the ticket. The
        // refused file is still sent.
        assertEquals(listOf("shot.png", "video.mp4", "a.txt", "big.txt", "ticket"), calls)
        val ticket = JSONObject(ticketBody)
        assertEquals("https://files/shot.png", ticket.getString("screenshot_url"))
        assertEquals("https://files/video.mp4", ticket.getString("video_url"))
        // The 413 file is left out of the ticket, and the ticket is still sent.
        assertEquals(1, ticket.getJSONArray("files").length())
        assertEquals("https://files/a.txt", ticket.getJSONArray("files").getJSONObject(0).getString("url"))
        assertTrue(pending().isEmpty())
    }

    @Test
    fun ticketRefusedWith413IsDroppedAndWith403Archived() {
        codes["ticket"] = 413
        // A 413 on the ticket is reported as success and is not kept pending.
        assertTrue(send(ShakeReport()))
        assertTrue(pending().isEmpty())
        // The archived flag stays off after the 413 and is set by the 403.
        assertFalse(BubblePrefs.getBoolean(app, "is_archived"))

        codes["ticket"] = 403
        assertTrue(send(ShakeReport()))
        assertTrue(pending().isEmpty())
        assertTrue(BubblePrefs.getBoolean(app, "is_archived"))
    }

    @Test
    fun failedTicketStaysPendingWithItsUploadedScreenshotAndHomeListsIt() {
        codes["ticket"] = 500
        val report = ShakeReport().apply {
            localScreenshot = file("shot.png").path
            customFields = listOf(ShakeReport.CustomField("title", "title", "Title", "Login fails"))
            userReported = true
        }

        assertFalse(send(report))
        val kept = pending().single()
        // The local path is cleared and the remote url kept, so a retry does not upload the
        // screenshot again.
        assertEquals("", kept.localScreenshot)
        assertEquals("https://files/shot.png", kept.remoteScreenshot)

        // Home syncs on opening: the ticket is tried again, the screenshot not sent twice.
        val home = Robolectric.buildActivity(ShakeActivity::class.java, Intent(app, ShakeActivity::class.java).putExtra("shakeScreen", 0)).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        // This waits until the list shows a row and three calls have reached the server.
        val row = waitFor { list.getChildAt(0)?.takeIf { calls.size == 3 } }
        // shot.png went up once; the ticket was sent twice.
        assertEquals(listOf("shot.png", "ticket", "ticket"), calls)
        assertEquals("Login fails", row.findViewById<TextView>(R.id.shake_sdk_ticket_title).text.toString())
        // The title comes from the custom field with id "title".
        assertEquals("Pending upload", row.findViewById<TextView>(R.id.shake_sdk_ticket_subtitle).text.toString())
    }

    @Test
    fun failedSendsLeaveOneRetryThread() {
        // This counts live threads named RetryWorkerThread.
        val retryThreads = { Thread.getAllStackTraces().keys.count { it.name == "RetryWorkerThread" && it.isAlive } }
        // The baseline excludes threads left by earlier tests.
        val before = retryThreads()
        codes["ticket"] = 500
        repeat(3) { assertFalse(send(ShakeReport())) }

        // Three failed sends may add at most one retry thread; polling gives extra threads time to
        // end.
        waitFor { (retryThreads() - before).takeIf { it <= 1 } }
    }

    @Test
    fun newChatWhoseUserCannotBeRegisteredOpensHomeOnTheMainThread() {
        var openedOnMainThread: Boolean? = null
        // The listener notes whether it runs on the main looper.
        ShakeCore.getReportConfiguration().shakeOpenListener =
            ShakeReportConfiguration.ShakeOpenListener { openedOnMainThread = Looper.myLooper() == Looper.getMainLooper() }
        ShakeCore.getSettings().defaultScreen = ShakeScreen.CHAT
        // Starting any activity shows the bubble; its window is found among the window roots by
        // the report_button_container view.
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val bubble = WindowManagerGlobal.getInstance().let { wm ->
            wm.viewRootNames.map { wm.getRootView(it) }.first { it.findViewById<View>(R.id.report_button_container) != null }
        }

        bubble.findViewById<View>(R.id.report_button_container).performClick()
        // waitFor returns once the listener has run; the value must then be true.
        assertTrue(waitFor { openedOnMainThread })
        // The started screen is 0, the home screen, and not the new chat that CHAT would open.
        assertEquals(0, waitFor { shadowOf(app).nextStartedActivity }.getIntExtra("shakeScreen", -1))
    }
}
