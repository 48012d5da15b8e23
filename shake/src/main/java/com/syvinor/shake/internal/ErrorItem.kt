package com.syvinor.shake.internal

import androidx.annotation.StringRes

/**
 * View type 5: the error line under a form field. With no arguments it is hidden and empty.
 */
internal class ErrorItem(
    @StringRes val textRes: Int? = null,
    val isVisible: Boolean = false,
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 5, tag)
