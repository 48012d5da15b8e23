/*
 * Wraps a BottomSheetDialog whose body comes from a subclass. initDialog builds the dialog once:
 * it inflates a themed card layout and adds the subclass's content view into it. The other methods
 * act on that dialog. Until initDialog runs with a non-null context, show and dismiss do nothing
 * and isShowing reports false.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R

internal abstract class BottomSheet(private var onDismiss: (() -> Unit)? = null) {

    private var dialog: BottomSheetDialog? = null

    fun initDialog(context: Context?): BottomSheet {
        // A second call, or a null context, leaves any existing dialog as it is and still returns
        // this, so calls can be chained.
        if (dialog == null && context != null) {
            val themeContext: Context = ContextThemeWrapper(context, R.style.shake_sdk_AppTheme)
            val layoutInflater = LayoutInflater.from(themeContext)
            val dialogLayoutId = R.layout.shake_sdk_bottom_sheet_dialog
            val contentView = createContentView(layoutInflater)

            val dialogView = layoutInflater
                .inflate(dialogLayoutId, null) as MaterialCardView

            dialogView.addView(contentView)

            dialog = BottomSheetDialog(
                themeContext,
                R.style.shake_sdk_BottomSheetDialog
            ).apply {
                setContentView(dialogView)
                setOnDismissListener { onDismiss?.invoke() }
                // Opening expanded with skipCollapsed set means dragging the sheet down hides it
                // instead of stopping at a peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return this
    }

    protected abstract fun createContentView(inflater: LayoutInflater): View

    fun dismiss() {
        dialog?.dismiss()
    }

    fun isShowing(): Boolean = dialog?.isShowing ?: false

    fun show() {
        dialog?.show()
    }

    fun dismissAndClear() {
        dialog?.let {
            // Clearing the callback before dismissing stops onDismiss from firing for this
            // dismissal and for any later one.
            onDismiss = null
            it.dismiss()
        }
    }
}
