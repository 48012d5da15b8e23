package com.syvinor.shake.internal.ui.activityHistoryDetail

import com.syvinor.shake.internal.BaseItem

/**
 * One line of a detail screen, view type 7: a title and its value.
 */
class DetailListItem(
    val title: String,
    val value: String,
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 7, tag)
