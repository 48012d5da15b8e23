package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of a list bottom sheet. Text and icon are taken from the value, or else from the resource.
 */
internal open class ListItem(
    @DrawableRes val icon: Int?,
    val iconValue: Drawable?,
    @StringRes val text: Int?,
    val textValue: String?,
)
