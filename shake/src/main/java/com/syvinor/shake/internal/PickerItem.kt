package com.syvinor.shake.internal

import androidx.annotation.StringRes

/**
 * View type 2: a form picker showing its selected choice. The label is labelValue, or else the
 * label resource.
 */
internal class PickerItem(
    val key: String,
    val labelValue: String?,
    @StringRes val label: Int?,
    val items: List<PickerChoice>,
    val selected: Int,
    id: Int = -1,
    type: String = "",
) : BaseItem(id, 2, type) {

    var onClick: (() -> Unit)? = null
        private set

    fun setOnClick(listener: () -> Unit) {
        onClick = listener
    }
}
