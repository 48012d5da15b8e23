package com.syvinor.shake.form

import androidx.annotation.StringRes

/**
 * An email field; the form marks it invalid until it holds an email address.
 */
class ShakeEmail @JvmOverloads constructor(
    val key: String,
    val labelValue: String? = null,
    val initialValue: String = "",
    val required: Boolean = false,
    @StringRes val label: Int? = null,
) : ShakeFormComponent("email")
