package com.syvinor.shake.internal

import androidx.annotation.StringRes

// 9 is the item type of panel components: a pressable row with a title
internal class PanelComponent(
    @StringRes val titleRes: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 9, tag)
