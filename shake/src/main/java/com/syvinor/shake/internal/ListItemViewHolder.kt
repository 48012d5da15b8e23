/*
 * Fills recycled list rows from ListItem values. The icon and text views are looked up once per
 * holder, and bind sets every view again for each new item, so nothing from the previous row
 * remains.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val iconView: ImageView = itemView.findViewById(R.id.shake_sdk_list_item_icon)
    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_list_item_text)

    fun bind(item: ListItem, onItemClick: ((ListItem) -> Unit)?) {
        itemView.setOnSafeClickListener { onItemClick?.invoke(item) }

        // A textValue takes precedence over the text resource. With neither, the text is set to an
        // empty string, so a recycled row never shows old text.
        textView.text = item.textValue ?: item.text?.let { itemView.context.getString(it) } ?: ""
        when {
            // The drawable value takes precedence over the resource id. With neither, the image is
            // cleared.
            item.iconValue != null -> iconView.setImageDrawable(item.iconValue)
            item.icon != null -> iconView.setImageResource(item.icon)
            else -> iconView.setImageDrawable(null)
        }
        // A row without an icon hides the icon view entirely instead of leaving an empty gap.
        iconView.visibility = if (item.iconValue != null || item.icon != null) View.VISIBLE else View.GONE
    }
}
