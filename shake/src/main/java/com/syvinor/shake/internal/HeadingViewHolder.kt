/*
 * Shows a TextComponent in the heading TextView; component must be assigned before bind, which
 * prefers the textRes string resource and uses the plain text when textRes is null.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class HeadingViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: TextComponent

    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_text_heading)

    override fun bind() {
        val text =
            if (component.textRes != null) itemView.context.getString(component.textRes!!) else component.text

        titleView.text = text
    }
}
