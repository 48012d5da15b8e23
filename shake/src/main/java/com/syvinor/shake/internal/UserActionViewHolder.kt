/*
 * Shows one user action as a text row with an icon. Tapping the row calls the action's press
 * callback.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

internal class UserActionViewHolder(itemView: View) : ComponentViewHolder(itemView) {
    private val contentView: TextView =
        itemView.findViewById(R.id.shake_sdk_user_actions_content)
    private var iconView: ImageView = itemView.findViewById(R.id.shake_sdk_user_actions_icon)
    /**
     * This must be assigned before `bind`, because reading an unset lateinit throws.
     */
    lateinit var component: UserActionItem

    override fun bind() {
        itemView.setOnSafeClickListener { component.onPressed.invoke() }

        contentView.text = component.message
        // `code` is used directly as a drawable resource id, so it must name an existing drawable.
        iconView.setImageResource(component.code)
    }
}
