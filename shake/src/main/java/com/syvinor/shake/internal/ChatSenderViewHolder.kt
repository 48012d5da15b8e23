package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

/**
 * The user's own chat bubble, on the right. Must have component assigned before bind() is called.
 */
internal class ChatSenderViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    private val bubbleCard: MaterialCardView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_bg)
    private val messageText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_text)
    private val timeText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_time)
    private val errorIcon: ImageView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_error)

    lateinit var component: ChatMessageItem

    init {
        bubbleCard.setCardBackgroundColor(themeLoader?.accentColor ?: 0)
        messageText.setTextColor(themeLoader?.accentTextColor ?: 0)
    }

    override fun bind() {
        messageText.text = component.text
        timeText.text = DateUtils.formatDisplayDate(component.time)
        timeText.visibility = if (component.isLastInGroup) View.VISIBLE else View.GONE

        // A message that failed to send shows the error icon, and a tap on it sends it again.
        errorIcon.visibility = if (component.shouldShowError) View.VISIBLE else View.GONE
        itemView.setOnSafeClickListener {
            if (component.shouldShowError) component.onRetry?.invoke(component)
        }

        // Mirrors the recipient bubble: only the first bubble in a group gets a rounded top-right
        // corner, and the bottom-right corner is always square.
        val radius = themeLoader?.borderRadius ?: 0f
        bubbleCard.shapeAppearanceModel = bubbleCard.shapeAppearanceModel.toBuilder()
            .setTopRightCorner(CornerFamily.ROUNDED, if (component.isFirstInGroup) radius else 0f)
            .setTopLeftCorner(CornerFamily.ROUNDED, radius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
            .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
            .build()
    }
}
