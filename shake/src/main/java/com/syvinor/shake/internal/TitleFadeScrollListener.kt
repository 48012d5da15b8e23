package com.syvinor.shake.internal

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Fades the toolbar title in as the list scrolls away from its top, where the screen shows its
 * own heading.
 */
internal class TitleFadeScrollListener(private val title: TextView?) : RecyclerView.OnScrollListener() {

    init {
        title?.alpha = 0f
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val offset = recyclerView.computeVerticalScrollOffset().toFloat()
        val distance = recyclerView.resources.displayMetrics.density * FADE_DISTANCE_DP
        title?.alpha = (offset / distance).coerceIn(0f, 1f)
    }

    private companion object {
        const val FADE_DISTANCE_DP = 48f
    }
}
