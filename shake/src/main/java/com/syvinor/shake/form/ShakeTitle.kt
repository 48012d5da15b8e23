package com.syvinor.shake.form

import androidx.annotation.StringRes

/**
 * The ticket title field. The label is shown from labelValue, or else from the label resource.
 */
class ShakeTitle @JvmOverloads constructor(
    val key: String,
    val labelValue: String? = null,
    val initialValue: String = "",
    val required: Boolean = false,
    @StringRes val label: Int? = null,
) : ShakeFormComponent("title")
