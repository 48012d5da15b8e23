package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

/**
 * A picker of the form (view type 2): its label and the selected choice. A tap asks the form to
 * offer the choices.
 */
internal class PickerViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: PickerItem

    private val labelView: TextView = itemView.findViewById(R.id.shake_sdk_picker_label)
    private val valueView: TextView = itemView.findViewById(R.id.shake_sdk_picker_value)

    init {
        itemView.setOnSafeClickListener { component.onClick?.invoke() }
    }

    override fun bind() {
        val context = itemView.context
        labelView.text = component.labelValue ?: component.label?.let { context.getString(it) }

        val choice = component.items.getOrNull(component.selected)
        valueView.text = choice?.textValue ?: choice?.text?.let { context.getString(it) }
        val icon = choice?.iconValue ?: choice?.icon?.let { ContextCompat.getDrawable(context, it) }
        valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }
}
