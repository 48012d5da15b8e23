/*
 * Holds an item index and press callback, and passes 6 to BaseItem.
 */
package com.syvinor.shake.internal

internal class PressableItem(val itemIndex: Int, val onPressed: () -> Unit, viewType: Int, tag: String) : BaseItem(viewType, 6, tag)
