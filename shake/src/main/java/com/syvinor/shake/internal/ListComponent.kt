package com.syvinor.shake.internal

// 22 is the item type of list components
internal class ListComponent(
    val list: String,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : BaseItem(id, 22, tag)
