/*
 * Drives the screenshot editor that the new ticket form opens for an image attachment. openForm
 * writes a checkerboard screenshot into the chat arguments, opens ShakeActivity on the form and
 * keeps the form's single attachment; openEditor then presses that attachment to bring up
 * TicketMarkFragment. Gestures go in as timed touch sequences over the picture, and each step
 * advances the main looper's clock by half a second. The tests check that submitting changes the
 * attachment's editing file and keeps its marks, that stroke widths stay within range, that clear
 * and close leave the saved attachment as it was, and that a picked colour is remembered.
 */
package com.syvinor.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.BubblePrefs
import com.syvinor.shake.internal.ComponentFactory
import com.syvinor.shake.internal.NewTicketViewModel
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.TicketMarkFragment
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.view.BlurImageView
import com.syvinor.shake.internal.view.InkView
import com.syvinor.shake.ui.ShakeActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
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

/**
 * The screenshot editor as the new ticket form opens it from an image attachment.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ScreenshotEditorTest {

    companion object {
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The palette colours from resources; the colour test picks index 3.
     */
    private val palette get() = app.resources.getIntArray(R.array.shake_sdk_palette)
    private lateinit var activity: ShakeActivity
    private lateinit var attachment: Attachment

    /**
     * Advances the main looper's clock by 500 ms instead of only running tasks already due, so
     * delayed work in the editor finishes before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** The new ticket form as the launcher opens it, with a checkerboard screenshot. */
    private fun openForm() {
        val shot = File(app.cacheDir, "shot.png")
        val checker = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)
        // Draws 4 px squares in alternating colours: pixel (0,0) gives 0 and is black, pixel (4,0)
        // gives 1 and is white.
        for (x in 0 until 200) for (y in 0 until 400) checker.setPixel(x, y, if ((x / 4 + y / 4) % 2 == 0) Color.BLACK else Color.WHITE)
        shot.outputStream().use { checker.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The report and screenshot path are set before launch, so the form starts from them.
        ServiceLocator.getChatArguments()!!.apply { report = ShakeReport(); screenshot = shot.path }
        activity = Robolectric.buildActivity(ShakeActivity::class.java, Intent(app, ShakeActivity::class.java).putExtra("shakeScreen", 1)).setup().get()
        idle()
        val store = ServiceLocator.getViewModelStore()!!
        // ViewModelProvider returns the view model already in the library's store, so the
        // factory's new report is used only if none exists. The form's single attachment is the
        // screenshot.
        attachment = ViewModelProvider(store, ComponentFactory.createFormViewModel(ShakeReport()))[NewTicketViewModel::class.java].attachments.single()
    }

    /** Presses the screenshot in the form's attachments. */
    private fun openEditor() {
        view<RecyclerView>(R.id.shake_sdk_attachments).getChildAt(0).performClick()
        idle()
        // The editor takes the form's place in the fragment container.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.shake_sdk_fragment_container) is TicketMarkFragment)
    }

    private fun press(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Drags across the picture from (x0, y0) to (x1, y1), relative to it, in the given time. */
    private fun drag(x0: Float, y0: Float, x1: Float, y1: Float, millis: Long = 160) {
        val container = view<ViewGroup>(R.id.shake_sdk_screenshot_container)
        val image = view<View>(R.id.shake_sdk_blur_view)
        // Positions are fractions of the image view's size, offset by its left and top so they
        // fall in the container's coordinates. f runs from 0 at the start point to 1 at the end.
        fun send(action: Int, time: Long, f: Float) = container.dispatchTouchEvent(MotionEvent.obtain(0, time, action,
            image.left + image.width * (x0 + (x1 - x0) * f), image.top + image.height * (y0 + (y1 - y0) * f), 0))
        send(MotionEvent.ACTION_DOWN, 0, 0f)
        // Ten moves, spaced millis/10 apart. With the default 160 ms that is one every 16 ms, with
        // the fifth at 80 ms, halfway along.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, millis * i / 10, i / 10f)
        send(MotionEvent.ACTION_UP, millis, 1f)
    }

    /** A stroke across the top quarter, then a blur over the lower middle, submitted. */
    private fun markAndSubmit() {
        // The first drag uses the editor's starting tool; after blur is chosen, the second drag
        // marks a blur from (0.2, 0.5) to (0.8, 0.8).
        drag(0.1f, 0.25f, 0.9f, 0.25f)
        press(R.id.shake_sdk_tools_blur)
        drag(0.2f, 0.5f, 0.8f, 0.8f)
        press(R.id.shake_sdk_submit_button)
    }

    @Test
    fun strokeAndBlurSubmittedChangeTheAttachmentImage() {
        openForm()
        val before = File(attachment.editingFile!!).readBytes()
        openEditor()
        markAndSubmit()

        // Submitting rewrites the editing file, and reopening the editor restores one drawing and
        // one blur.
        assertFalse(before.contentEquals(File(attachment.editingFile!!).readBytes()))
        openEditor()
        assertEquals(1, view<InkView>(R.id.shake_sdk_ink_view).getDrawings().size)
        assertEquals(1, view<BlurImageView>(R.id.shake_sdk_blur_view).getBlurs().size)
    }

    @Test
    fun strokesStayBetweenMinAndMaxWidth() {
        openForm()
        openEditor()
        // A 2 s drag over a twentieth of the width is slow; a 10 ms drag across the picture is
        // fast.
        drag(0.1f, 0.2f, 0.15f, 0.2f, millis = 2000)
        drag(0.1f, 0.5f, 0.9f, 0.9f, millis = 10)
        // Reads every third value of each drawing's points (indices 2, 5, 8 and so on) as a width.
        val (slow, fast) = view<InkView>(R.id.shake_sdk_ink_view).getDrawings().map { d -> d.points.filterIndexed { i, _ -> i % 3 == 2 } }
        assertTrue(slow.all { it in 5.5f..6f })
        // The fast stroke's widths stay within 1.5 to 6, and its last width is below 2.
        assertTrue(fast.all { it in 1.5f..6f } && fast.last() < 2f)
    }

    @Test
    fun clearEmptiesTheEditorAndCloseKeepsTheAttachment() {
        openForm()
        openEditor()
        markAndSubmit()
        val saved = File(attachment.editingFile!!).readBytes()
        val drawings = attachment.drawings
        val blurs = attachment.blurs

        openEditor()
        // Clear empties both the ink view and the blur view.
        press(R.id.shake_sdk_tools_clear)
        assertTrue(view<InkView>(R.id.shake_sdk_ink_view).getDrawings().isEmpty() && view<BlurImageView>(R.id.shake_sdk_blur_view).getBlurs().isEmpty())
        drag(0.1f, 0.9f, 0.9f, 0.9f)
        press(R.id.shake_sdk_close_button)
        // Closing after a new stroke leaves the file bytes, and the attachment's list instances,
        // exactly as they were submitted.
        assertArrayEquals(saved, File(attachment.editingFile!!).readBytes())
        assertTrue(attachment.drawings === drawings && attachment.blurs === blurs && drawings!!.size == 1 && blurs!!.size == 1)
    }

    @Test
    fun pickedColourIsRememberedForTheNextEdit() {
        openForm()
        openEditor()
        press(R.id.shake_sdk_tools_blur)
        press(R.id.shake_sdk_tools_palette)
        val paletteView = view<View>(R.id.shake_sdk_palette_view)
        // If the swatches share the width equally, this is the middle of the fourth one. For
        // example, 8 colours on 720 px give 3.5 × 90 = 315 px.
        val x = paletteView.width * 3.5f / palette.size
        paletteView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        paletteView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
        idle()
        // The picked index 3 is stored in BubblePrefs under selected_color.
        assertEquals(3, BubblePrefs.getInt(app, "selected_color", -1))
        assertEquals(View.VISIBLE, view<View>(R.id.shake_sdk_buttons_bar).visibility)
        drag(0.1f, 0.25f, 0.9f, 0.25f)
        assertEquals(palette[3], view<InkView>(R.id.shake_sdk_ink_view).getDrawings().single().color)

        press(R.id.shake_sdk_close_button)
        openEditor()
        // After closing and reopening the editor, the ink view starts with the stored colour.
        assertEquals(palette[3], view<InkView>(R.id.shake_sdk_ink_view).color)
    }
}
