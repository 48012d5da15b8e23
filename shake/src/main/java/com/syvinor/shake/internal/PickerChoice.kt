package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

/**
 * One choice of a picker; its id is its index in the picker. Shown as a row of a list bottom sheet.
 */
internal class PickerChoice(
    val id: Int,
    icon: Int?,
    iconValue: Drawable?,
    val key: String,
    text: Int?,
    textValue: String?,
    val tag: String?,
) : ListItem(icon, iconValue, text, textValue)
