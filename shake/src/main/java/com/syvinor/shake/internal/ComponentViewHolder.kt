package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Holder of a component adapter: the adapter assigns the holder's component, then calls bind().
 */
internal abstract class ComponentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()

    abstract fun bind()
}
