/*
 * Shows a log entry's message and level in one row and calls the entry's press callback when the
 * row is tapped.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class CustomLogViewHolder(itemView: View) : ComponentViewHolder(itemView) {
    private val messageView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_content)
    private val levelView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_warning)
    lateinit var component: LogItem

    /**
     * `component` must be assigned before `bind`; otherwise the lateinit read throws.
     */
    override fun bind() {
        itemView.setOnSafeClickListener { component.onPressed.invoke() }

        messageView.text = component.message
        levelView.text = component.logLevel
    }
}
