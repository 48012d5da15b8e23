package com.syvinor.shake.internal

/**
 * What a screen shows: its list items in order.
 */
class ShakeUi {
    val items = mutableListOf<BaseItem>()
}
