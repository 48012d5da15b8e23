package com.syvinor.shake.internal

import android.view.View
import java.lang.ref.WeakReference

/**
 * Holds views weakly so tracking never keeps a view alive; collected entries are skipped on read
 * but stay listed until removed or cleared.
 */
internal class ViewTracker {
    private val views = ArrayList<WeakReference<View>>()

    fun clear() {
        views.clear()
    }

    fun getViews(): List<View> {
        val v = ArrayList<View>()

        for (vRef in views) {
            val value = vRef.get()
            if (value != null) {
                v.add(value)
            }
        }
        return v
    }

    /**
     * A view already tracked, compared by identity, is not added twice.
     */
    fun addViews(vararg views: View) {
        for (view in views) {
            if (!containsView(view)) {
                this.views.add(WeakReference(view))
            }
        }
    }

    /**
     * Drops every reference that points to each given view, compared by identity.
     */
    fun removeViews(vararg views: View) {
        for (view in views) {
            val iterator = this.views.listIterator()
            while (iterator.hasNext()) {
                if (iterator.next().get() === view) {
                    iterator.remove()
                }
            }
        }
    }

    fun containsView(view: View): Boolean {
        for (viewW in this.views) {
            if (viewW.get() === view) {
                return true
            }
        }
        return false
    }
}
