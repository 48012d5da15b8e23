package com.syvinor.shake.internal

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syvinor.shake.R

/**
 * A text field of the form (view type 1). Every edit goes to onTextChanged; when the field loses
 * focus, validator checks the text and onValidated gets whether it passed.
 */
internal class TextFieldViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: TextFieldItem

    private val labelView: TextView = itemView.findViewById(R.id.shake_sdk_text_field_label)
    private val inputView: EditText = itemView.findViewById(R.id.shake_sdk_text_field_input)

    init {
        inputView.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                component.onTextChanged?.invoke(s.toString())
            }
        })
        inputView.setOnFocusChangeListener { _, hasFocus ->
            val text = inputView.text.toString()
            // An empty field is not checked.
            if (!hasFocus) component.onValidated?.invoke(text.isBlank() || component.validator?.invoke(text) != false)
        }
    }

    override fun bind() {
        itemView.visibility = if (component.isVisible) View.VISIBLE else View.GONE
        labelView.text = component.label ?: component.labelRes?.let { itemView.context.getString(it) }

        // The email field gives only its variation, so the text class is added. Set only when it
        // changes, as the form is bound again after every edit.
        val inputType = InputType.TYPE_CLASS_TEXT or component.inputType
        if (inputView.inputType != inputType) inputView.inputType = inputType
        component.minLines?.let { inputView.minLines = it }
        component.maxLines?.let { inputView.maxLines = it }
        inputView.filters = component.maxChars?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()

        // The field already shows what was typed; only a restored value is set.
        if (inputView.text.toString() != component.text) inputView.setText(component.text)
    }
}
