/*
 * Binds a SystemEventItem's title to its text view and forwards item clicks to the item's
 * onPressed callback.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class SystemEventViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    private val contentText: TextView = itemView.findViewById(R.id.shake_sdk_system_event_content)
    /**
     * Must be assigned before bind, or reading it throws UninitializedPropertyAccessException; the
     * click listener reads it at click time, so a reassigned component is used.
     */
    lateinit var component: SystemEventItem

    override fun bind() {
        itemView.setOnSafeClickListener {
            this.component.onPressed.invoke()
        }
        contentText.text = this.component.title
    }
}
