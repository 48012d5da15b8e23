/*
 * Describes one text input within an item list. It bundles display and input limits with optional
 * hooks for text changes and validation; those two hooks are vars, so they can be attached after
 * creation.
 */
package com.syvinor.shake.internal

internal class TextFieldItem(
        val key: String = "",
        val labelRes: Int? = null,
        val label: String? = null,
        val text: String = "",
        val isVisible: Boolean = true,
        val minLines: Int? = null,
        val maxLines: Int? = null,
        val inputType: Int = 1,
        val maxChars: Int? = 10000,
        val isRequired: Boolean = false,
        var onTextChanged: ((Any?) -> Unit)? = null,
        val validator: ((String) -> Boolean)? = null,
        var onValidated: ((Any?) -> Unit)? = null,
        id: Int = -1,
        tag: String = ""
) : BaseItem(id, 1, tag)
