package com.syvinor.shake.internal

/**
 * A row of a toggle bottom sheet: a filter that is on or off.
 */
internal class FilterItem(
    val title: String,
    private val key: String,
    var isSelected: Boolean,
) {
    fun filterKey(): String = key
}
