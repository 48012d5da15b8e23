/*
 * Both view types inflate the same ticket layout and differ only in holder class and item class;
 * the two must match, or the cast at bind throws.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * The home screen: the reports waiting for upload (10) and the user's tickets (8).
 */
internal class HomeAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        // Inflated before the type check, so an unknown type still inflates a view before
        // throwing.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.shake_sdk_component_ticket, parent, false)

        return when (viewType) {
            10 -> TicketViewHolder(view)
            8 -> TicketListViewHolder(view)
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        when (holder.itemViewType) {
            10 -> (holder as TicketViewHolder).component = getItem(position) as TimelineItem
            8 -> (holder as TicketListViewHolder).component = getItem(position) as TicketListItem
            else -> return
        }

        // Reached only once component has been set.
        holder.bind()
    }
}
