package com.syvinor.shake

import com.syvinor.shake.form.ShakeForm

/**
 * The host's report settings: the new ticket form and the listeners told when the library opens
 * and when a report is submitted.
 */
class ShakeReportConfiguration(var shakeForm: ShakeForm) {
    var shakeOpenListener: ShakeOpenListener? = null
    var shakeSubmitListener: ShakeSubmitListener? = null

    fun interface ShakeOpenListener {
        fun onShakeOpen()
    }

    fun interface ShakeSubmitListener {
        fun onShakeSubmit(type: String, fields: Map<String, String>)
    }
}
