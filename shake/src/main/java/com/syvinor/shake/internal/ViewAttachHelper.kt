package com.syvinor.shake.internal

import android.view.View

internal object ViewAttachHelper {

    interface Listener {
        fun onViewAttached()
        fun onViewDetached()
    }

    /**
     * Tells the listener once the view is attached to its window, at once if it already is. A
     * listener that had to wait is also told of the next detach, and is then dropped.
     */
    fun attach(view: View, listener: Listener) {
        if (view.isAttachedToWindow) {
            listener.onViewAttached()
            return
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                listener.onViewAttached()
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                listener.onViewDetached()
            }
        })
    }
}
