/*
 * Builds the rows of a chat screen from integer view types: 3 becomes a logo row, 12 a sent
 * message bubble and 13 a received message bubble. Each type gets its own layout and view holder.
 * On bind, the item at the position is cast to the model class for that type, given to the holder,
 * and then bind is called. A second bind path with payloads updates only sent-message rows from
 * the first payload.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

@Suppress("MagicNumber")
internal class ChatAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            3 -> {
                val view =
                    inflater.inflate(R.layout.shake_sdk_component_logo, parent, false)
                LogoViewHolder(view)
            }
            12 -> {
                val view = inflater.inflate(
                    R.layout.shake_sdk_component_chat_sender,
                    parent,
                    false,
                )
                ChatSenderViewHolder(view)
            }
            13 -> {
                val view = inflater.inflate(
                    R.layout.shake_sdk_component_chat_recipient,
                    parent,
                    false,
                )
                ChatBubbleRecipientViewHolder(view)
            }
            else -> {
                // Any view type other than 3, 12 or 13 stops at creation with this exception, so
                // no holder is ever made for it.
                throw RuntimeException("Component not found")
            }
        }
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        // Each cast assumes the item at this position has the model class for its view type; a
        // mismatch throws ClassCastException. Other types return before bind.
        when (holder.itemViewType) {
            3 -> {
                val typedViewHolder = holder as LogoViewHolder
                typedViewHolder.component = getItem(position) as LogoComponent
            }
            12 -> {
                val typedViewHolder = holder as ChatSenderViewHolder
                typedViewHolder.component = getItem(position) as ChatMessageItem
            }
            13 -> {
                val typedViewHolder = holder as ChatBubbleRecipientViewHolder
                typedViewHolder.component = getItem(position) as ChatRecipientComponent
            }
            else -> return
        }

        holder.bind()
    }

    override fun onBindViewHolder(
        holder: ComponentViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // With no payloads, the superclass's path binds the row in full.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            when (holder.itemViewType) {
                12 -> {
                    // Only the first payload is read. Payloads for types 3 and 13 fall through and
                    // rebind nothing.
                    val component = payloads[0] as ChatMessageItem
                    val typedViewHolder = holder as ChatSenderViewHolder
                    typedViewHolder.component = component
                    holder.bind()
                }
            }
        }
    }
}
