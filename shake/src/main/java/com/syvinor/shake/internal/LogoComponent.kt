package com.syvinor.shake.internal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

// 3 is the item type of logo components
internal class LogoComponent(
    @StringRes val textRes: Int,
    @DrawableRes val imageRes: Int,
    val onClick: () -> Unit,
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 3, tag)
