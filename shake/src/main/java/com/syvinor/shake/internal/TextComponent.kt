package com.syvinor.shake.internal

import androidx.annotation.StringRes

// 11 is the item type of text components
internal class TextComponent(
    @StringRes val textRes: Int? = null,
    val text: String = "",
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 11, tag)
