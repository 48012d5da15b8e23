/*
 * Tracks views through weak references so being tracked does not keep a view from being garbage
 * collected. Matching uses identity (===), so addViews skips a view already held, even one
 * repeated in the same call. Cleared references stay in the list until clear; getViews filters
 * them out into a new list.
 */
package com.syvinor.shake.internal

import android.view.View
import java.lang.ref.WeakReference

internal class ViewTracker {
    private val views = ArrayList<WeakReference<View>>()

    fun clear() {
        views.clear()
    }

    fun getViews(): List<View> {
        val liveViews = ArrayList<View>()

        for (reference in views) {
            val value = reference.get()
            if (value != null) {
                liveViews.add(value)
            }
        }
        return liveViews
    }

    fun addViews(vararg views: View) {
        for (view in views) {
            if (!containsView(view)) {
                this.views.add(WeakReference(view))
            }
        }
    }

    fun removeViews(vararg views: View) {
        for (view in views) {
            val iterator = this.views.listIterator()
            while (iterator.hasNext()) {
                // The scan continues after a match, so every reference to that view is removed.
                if (iterator.next().get() === view) {
                    iterator.remove()
                }
            }
        }
    }

    fun containsView(view: View): Boolean {
        for (reference in this.views) {
            if (reference.get() === view) {
                return true
            }
        }
        return false
    }
}
