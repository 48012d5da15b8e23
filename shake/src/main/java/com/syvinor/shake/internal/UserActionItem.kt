/*
 * Row holding a message and code; passes 17 to BaseItem.
 */
package com.syvinor.shake.internal

internal class UserActionItem(val message: String, val code: Int, val onPressed: () -> Unit, entriesCount: Int = -1,
                           tag: String = "") :
    BaseItem(entriesCount, 17, tag)
