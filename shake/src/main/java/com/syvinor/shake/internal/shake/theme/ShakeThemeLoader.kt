package com.syvinor.shake.internal.shake.theme

import android.content.Context
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

/**
 * The library's look, loaded once from its resources: a host app restyles the screens by
 * overriding the shake_sdk_* colours and dimensions.
 */
class ShakeThemeLoader(context: Context) {
    val backgroundColor: Int = ContextCompat.getColor(context, R.color.shake_sdk_background_color)
    val secondaryBackgroundColor: Int =
        ContextCompat.getColor(context, R.color.shake_sdk_secondary_background_color)
    val secondaryTextColor: Int = ContextCompat.getColor(context, R.color.shake_sdk_secondary_text_color)
    val accentColor: Int = ContextCompat.getColor(context, R.color.shake_sdk_accent_color)
    val accentTextColor: Int = ContextCompat.getColor(context, R.color.shake_sdk_accent_text_color)
    val outlineColor: Int = ContextCompat.getColor(context, R.color.shake_sdk_outline_color)
    val borderRadius: Float = context.resources.getDimension(R.dimen.shake_sdk_border_radius)
    val elevation: Float = context.resources.getDimension(R.dimen.shake_sdk_elevation)
}
