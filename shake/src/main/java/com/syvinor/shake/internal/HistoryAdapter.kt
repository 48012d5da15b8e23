/*
 * Creates a holder for each history view type from its own layout and binds it with the matching
 * item class. View type and item class must agree, or the cast throws at bind.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * The activity history list: user actions (17), system events (19) and custom logs (21).
 */
internal class HistoryAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // An unknown type throws here, so holders made by this adapter never reach the else branch
        // in onBindViewHolder.
        return when (viewType) {
            17 -> UserActionViewHolder(inflater.inflate(R.layout.shake_sdk_component_user_action, parent, false))
            19 -> SystemEventViewHolder(inflater.inflate(R.layout.shake_sdk_component_system_event, parent, false))
            21 -> CustomLogViewHolder(inflater.inflate(R.layout.shake_sdk_component_custom_log, parent, false))
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        when (holder.itemViewType) {
            17 -> (holder as UserActionViewHolder).component = getItem(position) as UserActionItem
            19 -> (holder as SystemEventViewHolder).component = getItem(position) as SystemEventItem
            21 -> (holder as CustomLogViewHolder).component = getItem(position) as LogItem
            else -> return
        }

        // Runs only after component has been set.
        holder.bind()
    }
}
