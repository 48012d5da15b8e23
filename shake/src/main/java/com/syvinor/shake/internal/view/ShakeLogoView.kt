package com.syvinor.shake.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.syvinor.shake.R

/**
 * The library's small logo with its name, shown at the foot of a screen.
 */
internal class ShakeLogoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        text = context.getString(R.string.shake_sdk_logo_text)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.shake_sdk_ic_logo_small, 0, 0, 0)
        compoundDrawablePadding = (4 * resources.displayMetrics.density).toInt()
    }
}
