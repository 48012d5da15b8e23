package com.syvinor.shake.internal

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that only asks for onTextChanged; the other two callbacks do nothing.
 */
internal interface SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
