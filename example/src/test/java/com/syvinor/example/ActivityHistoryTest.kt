/*
 * Drives the example host under Robolectric against a stub server and checks what the library
 * records of the user's actions: taps, screen and lifecycle changes, logs, network requests and
 * notifications. The helpers feed events in two ways, either as real touch events dispatched into
 * a window or as direct inserts through ShakeCore and the data store. The results are then read
 * back from a report built as the new chat builds it, or from the inspect, history and detail
 * screens and the file those screens share. Much of the work runs off the main thread, so the
 * checks poll through waitFor, which idles the main looper between tries.
 */
package com.syvinor.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.internal.ComponentFactory
import com.syvinor.shake.internal.DateUtils
import com.syvinor.shake.internal.InspectFragment
import com.syvinor.shake.internal.NewTicketViewModel
import com.syvinor.shake.internal.PrivateViewMasker
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeCore
import com.syvinor.shake.internal.ViewUtils
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.TouchEvent
import com.syvinor.shake.ui.ShakeActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog

/**
 * What the example host's user did, as the report records it: the activity history with its
 * screens (inspect, history, detail), the tracking behind it, and the privacy rules.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ActivityHistoryTest {

    /**
     * The class rule wraps every test in this class, so all of them talk to the same stub server.
     */
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
    }

    /**
     * This is read on each access because Robolectric sets up a fresh application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! makes a test fail at once if the library has set up no data store.
     */
    private val database get() = ServiceLocator.getDataStore()!!

    /**
     * Runs every task that is already due on the paused main looper, including tasks posted by
     * work that just finished, but does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 300 times, idling the main looper before each check and sleeping 10 ms after a
     * miss, so a result posted from a background thread is seen within about three seconds. If
     * every try misses, it returns null, which the callers' !! turns into a failure.
     */
    private fun <T> waitFor(done: () -> T?): T? {
        repeat(300) {
            idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Returns the texts of all visible TextViews under root, in traversal order. A Button is a
     * TextView, so button labels are included too.
     */
    private fun texts(root: View) = ViewUtils.getDescendants(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Clicks the row or panel that shows [text]. */
    private fun click(root: View, text: String) {
        // first throws when no visible text contains the string, so a missing row fails the test
        // here.
        var view = ViewUtils.getDescendants(root).filterIsInstance<TextView>().first { it.isShown && it.text.contains(text) } as View
        // The matching text view may not be the one with the click listener, so the walk climbs
        // through its parents until it reaches the view that handles clicks.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    /** A finger down and up on [view], through the activity's window. */
    private fun tap(activity: Activity, view: View) {
        // These are the window coordinates of the view's top-left corner, and adding half the size
        // gives its centre. For example, a view at (40, 300) of size 200 by 96 is tapped at (140,
        // 348).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        // Down and up share the down time t, and the up's event time is 50 ms later, so the pair
        // reads as a short tap.
        val t = SystemClock.uptimeMillis()
        // Dispatching from the decor view sends the event through the window's normal hit testing
        // to whichever view lies under (x, y), instead of calling the target view directly.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun log(level: String, message: String) = ShakeCore.insertLogEvent(LogEvent().apply {
        this.level = level
        this.message = message
        timestamp = DateUtils.currentTimestamp()
    })

    /**
     * Only the url varies between calls. Every other field is fixed, so the tests can tell
     * requests apart by url alone.
     */
    private fun request(url: String) =
        NetworkRequest("GET", "200", url, "", mapOf(), "{}", mapOf(), 12f, DateUtils.currentTimestamp())

    /** The bubble's report button: the report is built with a screenshot, then the form opens. */
    private fun reportFromBubble(): Intent {
        // The bubble sits in a window of its own, not in the activity's, so it is found among all
        // window roots as the one that contains the report button container.
        val global = WindowManagerGlobal.getInstance()
        val bubble = global.viewRootNames.map { global.getRootView(it) }.first { it.findViewById<View>(R.id.report_button_container) != null }
        val button = bubble.findViewById<View>(R.id.report_button_container)
        // Both events carry time 0 and land at (10, 10) inside the container. A down and an up are
        // sent, rather than performClick, so the press goes through the container's touch
        // handling.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The form opens only after the report and screenshot are built, so the started activity
        // is polled for rather than read at once.
        return waitFor { shadowOf(app).nextStartedActivity }!!
    }

    /** The history of a report built as the new chat builds it. */
    private fun reportHistory(): ActivityHistory {
        // buildReport is a suspend call and blocks here. Its return value is ignored, because the
        // report it builds is read back from the chat arguments on the next line.
        runBlocking { ServiceLocator.getReportDataCollector()!!.buildReport(null) }
        return ServiceLocator.getChatArguments()!!.report!!.activityHistory!!
    }

    /** The lines of the file handed to the share chooser, read through the library's FileProvider. */
    private fun sharedLines(): List<String> {
        // Share starts a chooser whose EXTRA_INTENT is the real send intent, and that inner
        // intent's EXTRA_STREAM is the content URI of the shared file. nextStartedActivity removes
        // the intent it returns, so each share can be read only once.
        val chooser = shadowOf(app).nextStartedActivity
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return app.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
    }

    private fun toolbarAction(activity: AppCompatActivity, id: Int) {
        // performIdentifierAction runs the menu item's handler as if it were chosen from the
        // toolbar, without the item having to be shown.
        activity.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun inspectOpensTheHistoryOfTapsAndLogWhereATouchOpensItsDetailToShareAndAFilterHidesTouches() {
        // setup() takes the host through create, start, resume and visible, so its window is
        // attached and can receive touches.
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()
        tap(host, ViewUtils.getDescendants(host.window.decorView).filterIsInstance<Button>().single())
        log("INFO", "Checkout opened")

        // Opening the form this way first builds the report from which the shared view model below
        // is created.
        val opened = reportFromBubble()
        // The form screen keeps the launcher's report in the shared store; inspect reads it there.
        ViewModelProvider(ServiceLocator.getViewModelStore()!!, ComponentFactory.createFormViewModel(ServiceLocator.getChatArguments()!!.report!!))[NewTicketViewModel::class.java]
        // ShakeActivity is started with the exact intent the bubble launched, so it opens on what
        // the library chose to show.
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, opened).setup().get()
        // The inspect screen replaces whatever the activity first showed and is added to the back
        // stack like a normal navigation step.
        shake.supportFragmentManager.beginTransaction().replace(R.id.shake_sdk_fragment_container, InspectFragment()).addToBackStack(null).commit()
        idle()
        val screen = shake.window.decorView
        click(screen, "Activity history")
        // Touch rows are matched with endsWith, because their shown text may carry more before
        // this message.
        val touch = "User started interacting with android.widget.Button"
        assertTrue(texts(screen).toString(), texts(screen).any { it.endsWith(touch) } && "Checkout opened" in texts(screen))

        // Clicking the touch row opens its detail screen, headed User actions.
        click(screen, touch)
        assertTrue(texts(screen).toString(), "User actions" in texts(screen) && texts(screen).any { it.endsWith(touch) })
        toolbarAction(shake, R.id.shake_sdk_action_share)
        // The detail share writes a heading line, a Timestamp line and a User actions line, and
        // they are checked in that order.
        val lines = sharedLines()
        assertEquals("User actions", lines[0])
        assertTrue(lines.toString(), lines[1].startsWith("Timestamp: ") && lines[2].startsWith("User actions: ") && lines[2].endsWith(touch))

        // The toolbar's first ImageButton is taken to be its navigation button. Clicking it leaves
        // the detail and returns to the history list, which the filter below acts on.
        ViewUtils.getDescendants(shake.findViewById(R.id.shake_sdk_toolbar)).filterIsInstance<ImageButton>().first().performClick()
        idle()
        toolbarAction(shake, R.id.shake_sdk_action_filter)
        // The filter opens as a dialog, so its views are found through the latest dialog's window,
        // not the activity's.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // performClick turns the User actions box off, which should hide every touch row.
        ViewUtils.getDescendants(sheet).filterIsInstance<CheckBox>().first { it.text == "User actions" }.performClick()
        // The list is diffed off the main thread.
        waitFor { texts(screen).takeIf { shown -> shown.none { it.endsWith(touch) } } }
        // Both conditions are checked: the touches are gone and the log row is still there, so the
        // filter hid only its own kind.
        assertTrue(texts(screen).toString(), texts(screen).none { it.endsWith(touch) } && "Checkout opened" in texts(screen))
        toolbarAction(shake, R.id.shake_sdk_action_share)
        val shared = sharedLines()
        // The share follows the filter too: the file has no touch line but keeps the INFO log
        // line.
        assertTrue(shared.toString(), shared.none { it.endsWith(touch) } && shared.any { it.endsWith("Level: INFO: Checkout opened") })
    }

    @Test
    fun tapsScreensSystemEventsLogsAndRequestsGoIntoTheReportHistory() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        tap(host.get(), ViewUtils.getDescendants(host.get().window.decorView).filterIsInstance<Button>().single())
        // Going to the background and back adds onPause and then onResume. The stop and start in
        // between add no system events, as the expected list below shows.
        host.pause().stop()
        host.start().resume()
        // A library screen is started here to show that it adds nothing to the activity events.
        Robolectric.buildActivity(ShakeActivity::class.java).setup()
        log("WARN", "Low stock")
        ShakeCore.insertNetworkRequest(request("https://shop.example/cart"))

        val history = reportHistory()
        val touch = history.touchEvents.single()
        assertEquals(listOf("android.widget.Button", "Tap"), listOf(touch.className, touch.touchType))
        assertEquals("library screens are not tracked", listOf("ExampleActivity", "ExampleActivity"), history.activityEvents.map { it.activity })
        // The list reads onCreate and onResume from setup, onPause from pause, and onResume from
        // resume, with no entries for stop or start.
        assertEquals(listOf("onCreate", "onResume", "onPause", "onResume"), history.systemEvents.map { it.state })
        assertEquals("Low stock", history.logEvents.single().message)
        assertEquals("https://shop.example/cart", history.networkRequests.single().url)
    }

    @Test
    fun filtersChangeOrDropRequestsAndNotificationsBeforeTheyAreStored() {
        // The filter receives an editor for each request before the request is stored. A change
        // made to the built request is what gets stored, and returning null drops the request.
        ShakeCore.setNetworkRequestsFilter { editor ->
            val request = editor.build()!!
            request.responseBody = "hidden"
            if (request.url.contains("/login")) null else editor
        }
        // Notifications titled Code are dropped. Every other notification is kept with its
        // description emptied, with the change made on the built object and the same editor
        // returned.
        ShakeCore.setNotificationEventsFilter { editor ->
            if (editor.build()!!.title == "Code") null else editor.also { it.build()!!.description = "" }
        }
        // The filter drops the login request, so only the cart request remains, and its response
        // body reads hidden.
        ShakeCore.insertNetworkRequest(request("https://shop.example/login"))
        ShakeCore.insertNetworkRequest(request("https://shop.example/cart"))
        ShakeCore.insertNotificationEvent(NotificationEventResource("Code", "1234").apply { timestamp = DateUtils.currentTimestamp() })
        ShakeCore.insertNotificationEvent(NotificationEventResource("Order", "Shipped").apply { timestamp = DateUtils.currentTimestamp() })

        val history = reportHistory()
        assertEquals(listOf("https://shop.example/cart"), history.networkRequests.map { it.url })
        assertEquals("hidden", history.networkRequests.single().responseBody)
        assertEquals(listOf("Order" to ""), history.notificationEvents.map { it.title to it.description })
    }

    @Test
    fun pastTheCapEachKindDropsItsOldestAndAKindStillEmptyIsKept() {
        // Timestamps start at now and rise by one millisecond per touch, so touch0 is the oldest
        // and touch1099 the newest.
        val start = System.currentTimeMillis()
        for (i in 0 until 1100) {
            // These go straight into the data store, bypassing ShakeCore: 1100 touches in all,
            // enough to pass the cap.
            database.insertTouchEvent(TouchEvent().apply { className = "touch$i"; timestamp = DateUtils.formatTimestamp(start + i) })
        }
        // The log is stamped after every tap and is the only one of its kind, so dropping old
        // touches must leave it alone.
        ShakeCore.insertLogEvent(LogEvent().apply { message = "after the taps"; timestamp = DateUtils.formatTimestamp(start + 1100) })

        val history = reportHistory()
        // Leaving out logs, the history holds 1001 entries, so not all 1100 touches were kept. The
        // next two lines show which end was cut.
        assertEquals(1001, history.size() - history.logEvents.size)
        assertEquals("touch1099", history.touchEvents.last().className)
        assertFalse(history.touchEvents.any { it.className == "touch0" })
        assertEquals("after the taps", history.logEvents.single().message)
        // The console list exists in the built history even though nothing was stored for it,
        // which shows that a kind still empty is kept.
        history.addConsoleLog(ConsoleLogEvent().apply { message = "console" })
        assertEquals("console", history.consoleLogEvents.single().message)
    }

    /**
     * A view the host marks private leaves no touch, and the screenshot's masker patches it where the
     * user sees it, a hidden one not. (Robolectric's default graphics lists the patch in the bitmap's
     * description; its pixels need the native graphics, which has no Linux Arm build.)
     */
    @Test
    fun aPrivateViewLeavesNoTouchAndIsMaskedOnlyWhereVisible() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()
        val views = ViewUtils.getDescendants(host.window.decorView)
        val button = views.filterIsInstance<Button>().single()
        val title = views.filterIsInstance<TextView>().first { it !is Button }
        // The button is marked private before the tap, so the tap leaves no touch in the report.
        ShakeCore.addPrivateView(button)
        tap(host, button)
        assertTrue(reportHistory().touchEvents.isEmpty())

        ShakeCore.addPrivateView(title)
        // The title is private too but invisible, so the masker must skip it.
        title.visibility = View.INVISIBLE
        // 720 by 1280 pixels is the test screen: 360 by 640 dp at the xhdpi density factor of 2.
        val shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        PrivateViewMasker(app, ServiceLocator.getPrivacyFilter()).maskPrivateViews(shot)
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        // The shadow's description lists the base bitmap and then each patch drawn on it, with its
        // size and position. Only the button's patch appears, at its place on screen; for example,
        // a 200 by 96 button at (260, 592) reads Bitmap (200 x 96) at (260,592).
        assertEquals("Bitmap (720 x 1280)\nBitmap (${button.width} x ${button.height}) at (${at[0]},${at[1]})", shadowOf(shot).description)

        // Once the button is removed from the private views, its taps are recorded again, so this
        // tap gives exactly one touch.
        ShakeCore.removePrivateView(button)
        tap(host, button)
        assertEquals(1, reportHistory().touchEvents.size)
    }

    /** Every view the host marks sensitive, not only the first, leaves no touch; an unmarked one's is kept. */
    @Test
    fun touchesOnEverySensitiveViewAreLeftOut() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val views = ViewUtils.getDescendants(host.window.decorView)
        val button = views.filterIsInstance<Button>().single()
        val title = views.filterIsInstance<TextView>().first { it !is Button }
        // A text field is added beside the button as a second sensitive view, so the rule is
        // checked on more than the first view marked.
        val cardField = EditText(host)
        (button.parent as ViewGroup).addView(cardField)
        listOf(title, button, cardField).forEach { it.id = View.generateViewId() }
        // Idling lets the new field be laid out, so it has a size and position to tap at.
        idle()
        ShakeCore.addSensitiveView(title)
        ShakeCore.addSensitiveView(cardField)
        listOf(title, button, cardField).forEach { tap(host, it) }
        // Of the three taps, only the unmarked button's touch is in the report, identified by its
        // class name.
        assertEquals(listOf("android.widget.Button"), reportHistory().touchEvents.map { it.className })
    }
}
