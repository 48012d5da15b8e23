package com.syvinor.shake.form

import androidx.annotation.StringRes

/**
 * A free text field, sent with the report under its key.
 */
class ShakeTextInput @JvmOverloads constructor(
    val key: String,
    val labelValue: String? = null,
    val initialValue: String = "",
    val required: Boolean = false,
    @StringRes val label: Int? = null,
) : ShakeFormComponent("text")
