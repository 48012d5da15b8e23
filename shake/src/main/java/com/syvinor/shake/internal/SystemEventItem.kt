package com.syvinor.shake.internal

/**
 * Every SystemEventItem passes 19 to BaseItem, whatever viewType is given.
 */
class SystemEventItem(
    val title: String,
    val onPressed: () -> Unit,
    viewType: Int = -1,
    tag: String = ""
) : BaseItem(viewType, 19, tag)
