package com.syvinor.shake.form

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A choice of one of [items]; the first is selected until the user picks another.
 */
class ShakePicker @JvmOverloads constructor(
    val key: String,
    val labelValue: String? = null,
    val items: List<ShakePickerItem> = emptyList(),
    @StringRes val label: Int? = null,
) : ShakeFormComponent("picker")

/**
 * One picker choice. Text and icon are taken from the value, or else from the resource.
 */
class ShakePickerItem @JvmOverloads constructor(
    val key: String,
    val textValue: String? = null,
    val iconValue: Drawable? = null,
    val tag: String? = null,
    @StringRes val text: Int? = null,
    @DrawableRes val icon: Int? = null,
)
