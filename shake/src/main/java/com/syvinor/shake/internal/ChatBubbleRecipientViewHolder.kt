/*
 * Binds one recipient chat message into a card bubble. The card's background color is set once, at
 * construction, from the theme. Each bind fills in the message text and the formatted time, hides
 * the time when it is not flagged visible, and reshapes the corners. The top-left corner is
 * rounded only for the first message in a group, and the bottom-left corner is always square.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

internal class ChatBubbleRecipientViewHolder(itemView: View) :
    ComponentViewHolder(itemView) {

    private val bubbleCard: MaterialCardView =
        itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_bg)
    private val messageText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_text)
    private val timeText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_time)

    /**
     * Must be assigned before bind runs; reading a lateinit property that is not yet set throws.
     */
    lateinit var component: ChatRecipientComponent

    init {
        // With no theme loaded the color falls back to 0, which is fully transparent.
        bubbleCard.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
    }

    override fun bind() {
        messageText.text = component.text
        timeText.text = DateUtils.formatDisplayDate(component.time)
        if (component.isTimeVisible) {
            timeText.visibility = View.VISIBLE
        } else {
            timeText.visibility = View.GONE
        }

        // With no theme loaded the radius is 0, so every corner comes out square.
        val radius = themeLoader?.borderRadius ?: 0f
        val model = if (component.isFirstInGroup) {
            bubbleCard.shapeAppearanceModel.toBuilder().setTopLeftCorner(CornerFamily.ROUNDED, radius)
        } else {
            bubbleCard.shapeAppearanceModel.toBuilder().setTopLeftCorner(CornerFamily.ROUNDED, 0f)
        }
        bubbleCard.shapeAppearanceModel = model
            .setTopRightCorner(CornerFamily.ROUNDED, radius)
            .setBottomRightCorner(CornerFamily.ROUNDED, radius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
            .build()
    }
}
