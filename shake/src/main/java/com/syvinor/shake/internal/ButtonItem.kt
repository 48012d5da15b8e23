package com.syvinor.shake.internal

/**
 * Every ButtonItem passes 19 to BaseItem, whatever viewType is given.
 */
class ButtonItem(
    val title: String,
    val onPressed: () -> Unit,
    viewType: Int = -1,
    tag: String = ""
) : BaseItem(viewType, 19, tag)
