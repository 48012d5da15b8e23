/*
 * A ticket row passed to BaseItem with type 8, whose default id hashes title plus time, so
 * identical pairs collide.
 */
package com.syvinor.shake.internal

class TicketListItem(
    val ticketId: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val label: String?,
    val highlighted: Boolean = true,
    val onPressed: (String) -> Unit,
    id: Int = (title + time).hashCode(),
    tag: String = "",
) : BaseItem(id, 8, tag)
