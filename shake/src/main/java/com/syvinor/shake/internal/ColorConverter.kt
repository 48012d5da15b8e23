package com.syvinor.shake.internal

import android.graphics.Color

internal object ColorConverter {

    /**
     * The colour of a tool in its unselected state: the given colour at 60% of its opacity.
     */
    fun toStateColor(color: Int): Int =
        Color.argb(Color.alpha(color) * 3 / 5, Color.red(color), Color.green(color), Color.blue(color))
}
