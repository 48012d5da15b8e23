package com.syvinor.shake.internal

import android.app.Activity
import android.app.AlertDialog
import androidx.annotation.DrawableRes

/**
 * The dialog that tells of a crash saved on the last run. Its button confirms; backing out or
 * tapping outside dismisses it.
 */
internal class CrashDialog(
    @DrawableRes private val icon: Int,
    private val title: String,
    private val message: String,
    private val confirmLabel: String,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
    private val isCancelable: Boolean,
) {

    private var dialog: AlertDialog? = null

    fun initDialog(activity: Activity): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
            .setPositiveButton(confirmLabel) { _, _ -> onConfirm() }
            .setOnCancelListener { onDismiss() }
            .create()
        this.dialog = dialog
        return dialog
    }

    /**
     * Closes the dialog without calling either callback.
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}
