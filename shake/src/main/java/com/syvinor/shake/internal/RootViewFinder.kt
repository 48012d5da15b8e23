package com.syvinor.shake.internal

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * One window's root view with its layout params, placed relative to the activity's own window.
 */
internal class RootViewData(
    val view: View,
    val layoutParams: WindowManager.LayoutParams?,
    val left: Int,
    val top: Int,
)

/**
 * Finds the windows an activity shows: the activity's own window first, then its dialogs and
 * popups in the order they were added. Only the activity's window is found where the window list
 * cannot be read.
 */
internal object RootViewFinder {

    @JvmStatic
    fun getRootViews(activity: Activity): MutableList<RootViewData> {
        val decorView = activity.window.decorView
        val decorLocation = IntArray(2).also { decorView.getLocationOnScreen(it) }
        val rootViews = mutableListOf(RootViewData(decorView, activity.window.attributes, 0, 0))
        try {
            // The app's windows are listed by the hidden WindowManagerGlobal.
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            val views = globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
            val params = globalClass.getDeclaredField("mParams").apply { isAccessible = true }.get(global) as List<*>
            // Dialogs carry the activity's token; popups carry the token of the window they hang on.
            val activityTokens = listOf(activity.window.attributes.token, decorView.windowToken)
            views.forEachIndexed { index, view ->
                val layoutParams = params.getOrNull(index) as? WindowManager.LayoutParams
                val token = layoutParams?.token
                if (view is View && view !== decorView && view.isShown && token != null && activityTokens.any { it === token }) {
                    val location = IntArray(2).also { view.getLocationOnScreen(it) }
                    rootViews.add(RootViewData(view, layoutParams, location[0] - decorLocation[0], location[1] - decorLocation[1]))
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to find the activity's windows.", e)
        }
        return rootViews
    }
}
