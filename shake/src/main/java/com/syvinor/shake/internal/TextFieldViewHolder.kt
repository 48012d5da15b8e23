package com.syvinor.shake.internal

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syvinor.shake.R

/**
 * A text field of the form (view type 1). The form's item keeps the field's settings under other
 * names: iconRes is the label resource and subtitle the label text, prefixIconRes and suffixIconRes
 * the minimum and maximum lines, maxLines the input type. Every edit goes to onClick; when the
 * field loses focus, onLongClick checks the text and onTextChanged gets whether it passed.
 */
internal class TextFieldViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: TextFieldItem

    private val labelView: TextView = itemView.findViewById(R.id.shake_sdk_text_field_label)
    private val inputView: EditText = itemView.findViewById(R.id.shake_sdk_text_field_input)

    init {
        inputView.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                component.onClick?.invoke(s.toString())
            }
        })
        inputView.setOnFocusChangeListener { _, hasFocus ->
            val text = inputView.text.toString()
            // An empty field is not checked.
            if (!hasFocus) component.onTextChanged?.invoke(text.isBlank() || component.onLongClick?.invoke(text) != false)
        }
    }

    override fun bind() {
        itemView.visibility = if (component.isVisible) View.VISIBLE else View.GONE
        labelView.text = component.subtitle ?: component.iconRes?.let { itemView.context.getString(it) }

        // The email field gives only its variation, so the text class is added. Set only when it
        // changes, as the form is bound again after every edit.
        val inputType = InputType.TYPE_CLASS_TEXT or component.maxLines
        if (inputView.inputType != inputType) inputView.inputType = inputType
        component.prefixIconRes?.let { inputView.minLines = it }
        component.suffixIconRes?.let { inputView.maxLines = it }
        inputView.filters = component.maxChars?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()

        // The field already shows what was typed; only a restored value is set.
        if (inputView.text.toString() != component.text) inputView.setText(component.text)
    }
}
