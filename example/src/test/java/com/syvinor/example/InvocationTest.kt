/*
 * Drives the library's invocations inside the example host under Robolectric and checks what each
 * one starts: the bubble's buttons and drag, a new image in the device's media store, and the
 * screen recording service. Every check runs the main looper with idle or polls it with waitFor,
 * because the report flow works off the main thread. What was started is read from the shadow
 * application's queues of started activities and services. The bubble is looked up among all
 * window roots, not in the activity's view tree. Settings are changed through ShakeCore before the
 * host activity is built, so the bubble picks them up when it attaches.
 */
package com.syvinor.example

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.media.projection.IMediaProjection
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import com.syvinor.shake.R
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeCore
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.ui.permissions.RequestPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy

/**
 * The invocations in the example host: the bubble (tap, drag, recording button), a new device
 * screenshot, and the screen recording service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class InvocationTest {

    companion object {
        /**
         * One stub server serves the whole class: as a JUnit class rule it is set up once before
         * the class's tests and torn down after them.
         */
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = ShakeCore.getSettings()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Searches every root view the window manager holds for the one containing the report button
     * container, and returns null when no bubble is attached. The bubble has its own window, so
     * the activity's view tree does not contain it.
     */
    private fun bubble(): View? = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.map { wm.getRootView(it) }.firstOrNull { it.findViewById<View>(R.id.report_button_container) != null }
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both 0. The main looper runs after each event so that work
        // posted by the touch finishes before the next event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idle()
    }

    private fun tap(view: View) {
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(view, MotionEvent.ACTION_UP, 10f, 10f)
    }

    /** The report flow works off the main thread: runs the main looper until [done] holds. */
    private fun <T> waitFor(tries: Int = 300, done: () -> T?): T? {
        // With the default 300 tries the poll sleeps about 3 s in total. It returns the first
        // non-null value of done, or null on timeout without failing, so callers either assert on
        // null or use !!.
        repeat(tries) {
            idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Reading a started activity takes it off the shadow's queue, so each call sees only
     * activities started since the last read. The 50-try wait, about half a second, is for checks
     * where nothing should open.
     */
    private fun openedScreen(tries: Int = 300) = waitFor(tries) { shadowOf(app).nextStartedActivity }

    @Test
    fun bubbleTapOpensTheNewTicketFormWithAScreenshotOfTheActivity() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()

        tap(bubble()!!.findViewById(R.id.report_button_container))

        val opened = openedScreen()!!
        assertEquals(ShakeActivity::class.java.name, opened.component!!.className)
        // Extra shakeScreen 1 asks for the new ticket form; ReportFlowTest gets 0 when the home
        // screen is the default.
        assertEquals(1, opened.getIntExtra("shakeScreen", -1))
        val screenshot = BitmapFactory.decodeFile(ServiceLocator.getChatArguments().screenshot)
        // The screenshot's height equals the decor view's height, which ties the capture to the
        // host's window.
        assertEquals(activity.window.decorView.height, screenshot.height)
    }

    @Test
    fun draggedBubbleKeepsItsSpotOnTheNextAttach() {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        // The bubble window's position before the drag, taken from its layout params.
        val start = (bubble()!!.layoutParams as WindowManager.LayoutParams).let { it.x to it.y }

        // A press longer than 200 ms drags: 200 px right and 80 px up (y counts up from the bottom).
        touch(bubble()!!, MotionEvent.ACTION_DOWN, 20f, 100f)
        // Sleeping past the 200 ms press threshold makes the following move a drag instead of a
        // tap.
        Thread.sleep(250)
        touch(bubble()!!, MotionEvent.ACTION_MOVE, 220f, 20f)
        touch(bubble()!!, MotionEvent.ACTION_UP, 220f, 20f)
        val moved = bubble()!!.layoutParams as WindowManager.LayoutParams
        // The finger goes down at (20, 100) and up at (220, 20): +200 px in x and −80 px in view
        // y, which the window's upward y turns into +80.
        assertEquals(start.first + 200, moved.x)
        assertEquals(start.second + 80, moved.y)

        // Pausing detaches the bubble and resuming attaches it again, so the params read next come
        // from the restored position.
        host.pause().resume()
        idle()
        val restored = bubble()!!.layoutParams as WindowManager.LayoutParams
        // Positions are compared within one pixel.
        assertEquals(moved.x.toFloat(), restored.x.toFloat(), 1f)
        assertEquals(moved.y.toFloat(), restored.y.toFloat(), 1f)
    }

    @Test
    fun bubbleShowsTheEnabledButtonsAndLeavesInTheBackground() {
        settings.screenshotButtonEnabled = true
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        // The report button shows only alone; the others as enabled.
        val shown = bubble()!!
        assertEquals(View.GONE, shown.findViewById<View>(R.id.report_button_container).visibility)
        assertEquals(View.GONE, shown.findViewById<View>(R.id.recording_button_container).visibility)
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.screenshot_button_container).visibility)

        // Pausing the host removes the bubble's window, so no root holds the report button any
        // more.
        host.pause()
        idle()
        assertNull("hidden in the background", bubble())

        // Both the report and screenshot buttons are switched off before the bubble attaches again
        // on resume.
        settings.reportButtonEnabled = false
        settings.screenshotButtonEnabled = false
        host.resume()
        idle()
        assertNull("no button, no bubble", bubble())
    }

    /** The device's images store: one new image, named [name]. */
    class Images : ContentProvider() {
        /**
         * The name the next query returns; newImage sets it before announcing the change.
         */
        companion object { var name = "" }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)).apply { addRow(arrayOf(7, name)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The observer acts only below Android 13 and the one pinned android-all is 35, so SDK_INT reads
     * 32 while the observer sees the change; the rest runs at 35.
     */
    private fun newImage(name: String) {
        Images.name = name
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            // The changed uri ends in the same id 7 that the provider's row carries.
            app.contentResolver.notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), null)
            idle()
        } finally {
            // SDK_INT is restored in finally, so a failing notification cannot leave the changed
            // value in place for later code.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun newScreenshotImageOpensTheReportFlowAndOtherImagesDoNot() {
        settings.invokeOnScreenshot = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registered under the authority media, which MediaStore's image uris use, so the
        // library's queries after the change reach Images.
        Robolectric.setupContentProvider(Images::class.java, "media")
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()

        newImage("Screenshot_20240101-120000.png")
        // An image whose name starts with Screenshot opens the new ticket form.
        assertEquals(1, openedScreen()!!.getIntExtra("shakeScreen", -1))

        newImage("IMG_20240101-120001.jpg")
        // A camera-style name opens nothing within the short wait.
        assertNull(openedScreen(50))
    }

    /** The user's yes to the capture request: the media projection it hands over (no shadow stands in for one). */
    private fun captureGranted(): Intent {
        // A dynamic proxy answers every IMediaProjection call: true for boolean returns, 0 for int
        // returns, null for everything else.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) { Boolean::class.javaPrimitiveType -> true; Int::class.javaPrimitiveType -> 0; else -> null }
        }
        // Because queryLocalInterface returns the proxy, the usual AIDL asInterface on this binder
        // hands back the proxy instead of a remote stub.
        val binder = object : Binder() { override fun queryLocalInterface(descriptor: String) = projection as IMediaProjection }
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
    }

    private fun answerCaptureRequest(resultCode: Int, data: Intent?) {
        // The first activity started after the tap must be the permission screen. Its setup starts
        // the capture request, which is the next started activity and is answered through
        // receiveResult.
        val request = shadowOf(app).nextStartedActivity
        assertEquals(RequestPermissionActivity::class.java.name, request.component!!.className)
        val asking = Robolectric.buildActivity(RequestPermissionActivity::class.java, request).setup().get()
        shadowOf(asking).receiveResult(shadowOf(app).nextStartedActivity, resultCode, data)
        // The permission screen finishes once the answer arrives, whether it is a grant or a
        // cancel.
        assertTrue(asking.isFinishing)
    }

    @Test
    fun recordingFromTheBubbleIsSavedAndItsVideoGoesIntoTheReport() {
        settings.screenRecordingButtonEnabled = true
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        tap(bubble()!!.findViewById(R.id.recording_button_container))
        answerCaptureRequest(Activity.RESULT_OK, captureGranted())

        val start = shadowOf(app).nextStartedService
        // Runs the service with the intent the permission screen started, using flags 0 and start
        // id 1.
        val recorder = Robolectric.buildService(ScreenRecordingService::class.java, start).create().startCommand(0, 1)
        assertFalse("recording", shadowOf(recorder.get()).isStoppedBySelf)
        // The service stays in the foreground with a notification on the screen_recording channel.
        assertEquals("screen_recording", shadowOf(recorder.get()).lastForegroundNotification.channelId)
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // From here the activity manager lists the recording service as running; the list is
        // emptied again once the service has stopped.
        activityManager.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = start.component }))

        // While recording, the button builds a report with the video: the service stops and saves it.
        tap(bubble()!!.findViewById(R.id.recording_button_container))
        // The second tap must stop the same service that was started; waitFor polls until the stop
        // shows up in the queue.
        assertEquals(start.component, waitFor { shadowOf(app).nextStoppedService }!!.component)
        activityManager.setServices(emptyList())
        // Destroying the service runs its teardown, after which the report holding the video
        // opens.
        recorder.destroy()

        assertEquals(1, openedScreen()!!.getIntExtra("shakeScreen", -1))
        val video = ServiceLocator.getChatArguments().video!!
        // The video path must start with filesDir/shake_videos/in_app/video and end in .mp4.
        assertTrue(video, video.startsWith(File(app.filesDir, "shake_videos/in_app/video").path) && video.endsWith(".mp4"))
    }

    @Test
    fun recordingDoesNotStartWithoutPermission() {
        settings.screenRecordingButtonEnabled = true
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        tap(bubble()!!.findViewById(R.id.recording_button_container))
        answerCaptureRequest(Activity.RESULT_CANCELED, null)

        // A cancelled capture request leaves the started-service queue empty.
        assertNull(shadowOf(app).nextStartedService)
    }
}
