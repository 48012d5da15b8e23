/*
 * Holds a timeline entry's title, time and optional subtitle as a BaseItem.
 */
package com.syvinor.shake.internal

internal class TimelineItem
constructor(
    val title: String,
    val time: String,
    val subtitle: String?,
    id: Int = (title + time).hashCode() + 1,
    tag: String = ""
) : BaseItem(id, 10, tag)
