package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

/**
 * The error line under a form field (view type 5), shown only while the item says so.
 */
internal class ErrorViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: ErrorItem

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_error)

    override fun bind() {
        textView.visibility = if (component.isVisible) View.VISIBLE else View.GONE
        component.textRes?.let { textView.setText(it) }
    }
}
