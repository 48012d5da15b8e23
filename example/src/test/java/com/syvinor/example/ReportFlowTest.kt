/*
 * Runs the library's report flow end to end in the example host against a stub server. tapBubble
 * builds the host, taps the report button in the bubble's window and returns the intent of the
 * screen that opens; each test then builds ShakeActivity from that intent. Work that finishes off
 * the main thread is awaited with waitFor, which idles the main looper between polls and fails the
 * test after about ten seconds. One test checks that a saved report is uploaded and listed on the
 * home screen. The other fills the new ticket form, attaches two files, and checks the ticket,
 * files and host events the stub received.
 */
package com.syvinor.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.ShakeScreen
import com.syvinor.shake.internal.DateUtils
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeCore
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The report flow in the example host against the stub server: the bubble opens the home screen
 * or the new ticket form, and a filled form ends as a ticket on the stub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ReportFlowTest {

    companion object {
        /**
         * One stub server is shared by all the class's tests; stub gives access to the tickets and
         * files it has received.
         */
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> waitFor(done: () -> T?): T {
        // Makes 1000 tries, each an idle followed by a 10 ms sleep, about 10 s in all. A timeout
        // throws instead of returning null, so callers can use the value directly.
        repeat(1000) {
            idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Taps the bubble on the host's screen; the intent of the library screen it opens. */
    private fun tapBubble(): Intent {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        val wm = WindowManagerGlobal.getInstance()
        // firstNotNullOf fails the test if no window root contains the report button.
        val button = wm.viewRootNames.map { wm.getRootView(it) }
            .firstNotNullOf { it.findViewById<View>(R.id.report_button_container) }
        // A down and an up at the same point, with zero times, make a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        return waitFor { shadowOf(app).nextStartedActivity }
    }

    /**
     * Returns only the rows the recycler has attached as children, not every adapter item.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun toolbar(activity: Activity) = activity.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)

    @Test
    fun homeListsTheUsersTicketsAndStartsANewTicket() {
        ShakeCore.getSettings().defaultScreen = ShakeScreen.HOME
        val opened = tapBubble()
        // With HOME as the default screen, the intent asks for screen 0.
        assertEquals(0, opened.getIntExtra("shakeScreen", -1))
        // Opening registers the app user; a report of theirs waits for upload.
        val userId = waitFor { ServiceLocator.getDataStore().user?.userId }
        // Saves a report with one custom field whose value is Cart is empty, marked as reported by
        // the user, for later upload.
        ServiceLocator.getReportUploader().saveReport(ShakeReport().apply {
            customFields = listOf(ShakeReport.CustomField("title", "title", "Title", "Cart is empty"))
            userReported = true
        })

        // Home sends it, and it becomes the one ticket of the user's list, no longer pending.
        val home = Robolectric.buildActivity(ShakeActivity::class.java, opened).setup().get()
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Waits until the list has exactly one row, with the report's title and an empty subtitle.
        waitFor {
            rows(home).singleOrNull()?.takeIf { it.text(R.id.shake_sdk_ticket_title) == "Cart is empty" && it.text(R.id.shake_sdk_ticket_subtitle).isEmpty() }
        }
        assertTrue(ServiceLocator.getReportUploader().pendingReports.isEmpty())
        // single also fails if the stub received that title more than once.
        assertEquals(userId, stub.tickets().single { it.title() == "Cart is empty" }.appUserId())

        // The toolbar's new ticket action must put NewTicketFragment into the fragment container.
        toolbar(home).menu.performIdentifierAction(R.id.shake_sdk_action_new_ticket, 0)
        waitFor { home.supportFragmentManager.findFragmentById(R.id.shake_sdk_fragment_container) as? NewTicketFragment }
    }

    @Test
    fun filledFormReachesTheStubAsOneTicketWithTheScreenshotBothFilesAndTheHostsEvents() {
        // All three host events share one timestamp, taken before the bubble is tapped.
        val now = DateUtils.currentTimestamp()
        ShakeCore.insertLogEvent(LogEvent().apply { level = "INFO"; message = "Cart opened"; timestamp = now })
        ShakeCore.insertNetworkRequest(NetworkRequest("GET", "200", "https://shop.example/cart", "", mapOf(), "{}", mapOf(), 12f, now))
        ShakeCore.insertNotificationEvent(NotificationEventResource("Order", "Shipped").apply { timestamp = now })
        val opened = tapBubble()
        // The default screen here is the new ticket form, extra 1.
        assertEquals(1, opened.getIntExtra("shakeScreen", -1))
        val form = Robolectric.buildActivity(ShakeActivity::class.java, opened).setup().get()
        idle()
        // Destructures the first three text inputs in row order: title, an unnamed second field,
        // then email. Fewer than three inputs throws.
        val (title, _, email) = rows(form).mapNotNull { it.findViewById<EditText>(R.id.shake_sdk_text_field_input) }
        // single requires exactly one visible error text across all rows.
        fun emailError() = rows(form).mapNotNull { it.findViewById<TextView>(R.id.shake_sdk_text_error) }.single { it.visibility == View.VISIBLE }
        val send = toolbar(form).menu.findItem(R.id.shake_sdk_action_send)

        title.setText("Checkout does nothing")
        // Validation runs when focus is lost: focus, type, then clear focus shows the error and
        // disables send.
        email.requestFocus()
        email.setText("not an email")
        email.clearFocus()
        idle()
        assertEquals("Enter a valid email address", emailError().text.toString())
        assertFalse(send.isEnabled)

        email.requestFocus()
        email.setText("user@example.com")
        email.clearFocus()
        idle()
        assertTrue(send.isEnabled)

        // Two files from the system's file picker, after the bubble's screenshot.
        for (name in listOf("app.log", "notes.txt")) {
            val attachments = rows(form).firstNotNullOf { it.findViewById<RecyclerView>(R.id.shake_sdk_attachments) }
            // The last child of the attachments list is the add button; the bubble's screenshot
            // comes before it.
            attachments.getChildAt(attachments.childCount - 1).performClick()
            // The click opens the picker for a result, which is answered with a file uri in
            // cacheDir.
            val picker = shadowOf(form).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
            val file = File(app.cacheDir, name).apply { writeText("contents of $name") }
            shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // The add button takes one tap a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        toolbar(form).menu.performIdentifierAction(R.id.shake_sdk_action_send, 0)
        // Waits until the stub has exactly one ticket with this title and the uploader has no
        // report left pending.
        val ticket = waitFor {
            stub.tickets().singleOrNull { it.title() == "Checkout does nothing" }?.takeIf { ServiceLocator.getReportUploader().pendingReports.isEmpty() }
        }
        val report = ticket.report()
        assertTrue(report.get("fields").toString().contains("user@example.com"))
        assertTrue(report.get("screenshot_url").asString.isNotEmpty())
        val history = report.getAsJsonObject("activity_history")
        // Each history list must hold exactly the one event inserted at the start.
        assertEquals("Cart opened", history.getAsJsonArray("custom_log_events").single().asJsonObject.get("message").asString)
        assertEquals("https://shop.example/cart", history.getAsJsonArray("network_requests").single().asJsonObject.get("url").asString)
        assertEquals("Shipped", history.getAsJsonArray("notification_events").single().asJsonObject.get("description").asString)
        val files = report.getAsJsonArray("files").map { it.asJsonObject.get("url").asString }
        assertEquals(2, files.size)
        // The stub files whose urls appear in the report must hold the contents of the two picked
        // files.
        assertEquals(setOf("contents of app.log", "contents of notes.txt"),
            stub.files().filter { it.url() in files }.map { it.path().toFile().readText() }.toSet())
        // Sending finishes the form's activity.
        assertTrue(form.isFinishing)
    }
}
