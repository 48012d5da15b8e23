/*
 * Accepts only non-blank text that fully matches Android's EMAIL_ADDRESS pattern; null fails.
 */
package com.syvinor.shake.internal

import android.util.Patterns

internal object EmailValidator {

    fun isEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
