package com.syvinor.shake.internal

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls the message list to its last item whenever items are inserted, so a new message stays
 * visible. Does nothing once the fragment's view is gone.
 */
internal class MessageListObserver(
    private val recyclerView: RecyclerView?,
    private val fragment: Fragment,
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (fragment.view == null) return
        val count = recyclerView?.adapter?.itemCount ?: return
        recyclerView.scrollToPosition(count - 1)
    }
}
