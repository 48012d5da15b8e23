package com.syvinor.shake.internal

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

/**
 * One of the user's tickets on the home screen (view type 8); an unread one is shown bold. A tap
 * opens its chat.
 */
internal class TicketListViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: TicketListItem

    private val titleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_subtitle)
    private val timeView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_time)

    init {
        itemView.findViewById<View>(R.id.shake_sdk_ticket_screenshot).visibility = View.GONE
        itemView.setOnSafeClickListener { component.onPressed(component.ticketId) }
    }

    override fun bind() {
        titleView.text = component.title
        titleView.setTypeface(null, if (component.highlighted) Typeface.BOLD else Typeface.NORMAL)
        subtitleView.text = component.subtitle
        timeView.text = component.time
    }
}
