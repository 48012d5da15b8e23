/*
 * A list item that carries a changeable button title and a press callback, passing 20 as
 * BaseItem's second argument.
 */
package com.syvinor.shake.internal

internal class ButtonItem2(
        var title: String,
        val onPressed: () -> Unit,
        id: Int = -1,
        tag: String = ""
) : BaseItem(id, 20, tag)
