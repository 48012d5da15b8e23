package com.syvinor.shake.internal

internal object StringUtils {

    /**
     * True for null, empty or whitespace only.
     */
    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
}
