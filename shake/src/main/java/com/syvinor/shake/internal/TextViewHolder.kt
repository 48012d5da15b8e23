/*
 * Shows one text component. Each bind fills the text view again from the component.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class TextViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    /**
     * Must be assigned before bind, or the lateinit read throws.
     */
    lateinit var component: TextComponent

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_content)

    override fun bind() {
        // A string resource takes precedence over plain text.
        textView.text =
            if (component.textRes != null) itemView.context.getString(component.textRes!!) else component.text
    }
}
