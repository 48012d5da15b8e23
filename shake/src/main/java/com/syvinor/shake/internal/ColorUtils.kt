package com.syvinor.shake.internal

/**
 * Colour helpers for themed views.
 */
internal object ColorUtils {

    private const val HALF_ALPHA = 0x80

    /**
     * The colour at half opacity, e.g. for placeholders drawn in a text colour.
     */
    fun withAlpha(color: Int): Int = androidx.core.graphics.ColorUtils.setAlphaComponent(color, HALF_ALPHA)
}
