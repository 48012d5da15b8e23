/*
 * Base fragment that inflates the given layout, paints the view with id shake_sdk_fragment_root in
 * the theme loader's background color and passes close and back requests to the hosting activity.
 * The listener is only assigned in onViewCreated, so close and navigateBack do nothing before the
 * view exists.
 */
package com.syvinor.shake.internal

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal abstract class BaseThemedFragment(
    layout: Int,
    val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader(),
) : Fragment(layout) {

    protected var listener: ScreenNavigator? = null

    protected fun close() {
        listener?.close()
    }

    protected fun navigateBack() {
        listener?.navigateBack()
    }

    private fun applyTheme() {
        view?.findViewById<View>(R.id.shake_sdk_fragment_root)
            ?.setBackgroundColor(themeLoader?.backgroundColor ?: Color.TRANSPARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null when the hosting activity is not a ScreenNavigator; navigateBack and close
        // then do nothing.
        listener = activity as? ScreenNavigator
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated so the view returned by the view property is available
        // for the root lookup.
        applyTheme()
    }
}
