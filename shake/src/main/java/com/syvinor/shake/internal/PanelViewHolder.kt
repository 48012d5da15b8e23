/*
 * Row view for a PanelComponent in the component list. Theme colour and corner radius are applied
 * once when the holder is created. bind attaches the click and title of whichever component was
 * assigned last.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R

internal class PanelViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    /**
     * Must be assigned before bind. Otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: PanelComponent

    private val panelCard: MaterialCardView = itemView.findViewById(R.id.shake_sdk_panel_bg)
    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_panel_title)

    init {
        panelCard.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
        panelCard.radius = themeLoader?.borderRadius ?: 0f
    }

    override fun bind() {
        panelCard.setOnSafeClickListener { component.onPressed.invoke() }
        titleView.setText(component.titleRes)
    }
}
