package com.syvinor.shake.internal

/**
 * View type 1. The defaults give a visible, single-line field limited to 10000 characters. A null
 * maxChars is allowed.
 */
internal class TextFieldItem(
        val key: String = "",
        val iconRes: Int? = null,
        val subtitle: String? = null,
        val text: String = "",
        val isVisible: Boolean = true,
        val prefixIconRes: Int? = null,
        val suffixIconRes: Int? = null,
        val maxLines: Int = 1,
        val maxChars: Int? = 10000,
        val isLoading: Boolean = false,
        var onClick: ((Any?) -> Unit)? = null,
        val onLongClick: ((String) -> Boolean)? = null,
        var onTextChanged: ((Any?) -> Unit)? = null,
        id: Int = -1,
        tag: String = ""
) : BaseItem(id, 1, tag)
