package com.syvinor.shake.internal

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlin.math.hypot

/**
 * Turns touches on a window into TouchEvents for the activity history: the view under the finger,
 * its id or text, and whether it was a tap, a long press or a swipe. A touch is stored when the
 * finger lifts. Touches on views the privacy filter excludes are left out.
 */
internal class TouchListener(context: Context) : View.OnTouchListener {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * The touch whose finger is still down.
     */
    private var pending: PendingTouch? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        handle(Event.Touch(view, event))
        return false
    }

    fun handle(event: Event) {
        when (event) {
            is Event.Touch -> onTouchEvent(event.rootView, event.motionEvent)
            Event.Flush -> {
                pending?.let { store(it, it.x, it.y, SystemClock.uptimeMillis()) }
                pending = null
            }
            Event.Reset -> pending = null
        }
    }

    private fun onTouchEvent(rootView: View, event: MotionEvent) {
        when (event.actionMasked) {
            // Only numbers are kept, since the framework reuses the event object.
            MotionEvent.ACTION_DOWN -> pending = PendingTouch(rootView, event.rawX, event.rawY, event.eventTime)
            MotionEvent.ACTION_UP -> {
                pending?.let { store(it, event.rawX, event.rawY, event.eventTime) }
                pending = null
            }
            MotionEvent.ACTION_CANCEL -> pending = null
        }
    }

    private fun store(touch: PendingTouch, upX: Float, upY: Float, upTime: Long) {
        val view = findTouchedView(touch.rootView, touch.x, touch.y)
        if (ServiceLocator.getPrivacyFilter()?.isViewExcluded(view) == true) return

        val touchType = when {
            hypot(upX - touch.x, upY - touch.y) > touchSlop -> "Swipe"
            upTime - touch.time >= ViewConfiguration.getLongPressTimeout() -> "LongPress"
            else -> "Tap"
        }
        val viewText = ViewUtils.getViewText(view)
        val touchEvent = TouchEvent()
        touchEvent.className = view.javaClass.name
        touchEvent.property = viewText.second
        touchEvent.propertyType = viewText.first
        touchEvent.touchType = touchType
        touchEvent.timestamp = DateUtils.currentTimestamp()
        ServiceLocator.getDataStore()?.insertTouchEvent(touchEvent)
    }

    /**
     * The last shown view in drawing order whose screen rect holds the point, which is the topmost
     * and deepest one; the root view when no other does.
     */
    private fun findTouchedView(rootView: View, x: Float, y: Float): View {
        return ViewUtils.getDescendants(rootView).filterIsInstance<View>().lastOrNull { view ->
            val left = ViewUtils.getScreenX(view)
            val top = ViewUtils.getScreenY(view)
            view.isShown && x >= left && x < left + view.width && y >= top && y < top + view.height
        } ?: rootView
    }

    private class PendingTouch(val rootView: View, val x: Float, val y: Float, val time: Long)

    /**
     * What a touch hook hands over: a touch on a window's root view, or word from the recording
     * session to store the touch in progress now (Flush) or to forget it (Reset).
     */
    sealed class Event {
        class Touch(val rootView: View, val motionEvent: MotionEvent) : Event()

        object Flush : Event()

        object Reset : Event()
    }
}
