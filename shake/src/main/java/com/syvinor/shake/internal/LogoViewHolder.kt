/*
 * Binds a LogoComponent to its row, setting the click action, the logo image and the text from
 * resource ids each time bind runs.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

internal class LogoViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    /**
     * Must be assigned before bind, or reading it throws.
     */
    lateinit var component: LogoComponent

    override fun bind() {
        itemView.setOnSafeClickListener {
            component.onClick.invoke()
        }

        val logoImage = itemView.findViewById<ImageView>(R.id.shake_sdk_image_logo)
        val logoText = itemView.findViewById<TextView>(R.id.shake_sdk_text_logo)
        logoImage.setImageResource(component.imageRes)
        logoText.text = itemView.context.getText(component.textRes)
    }
}
