/*
 * Screen for writing a new chat message. On view creation it builds a report from the chat
 * arguments, gets a ChatViewModel through a factory and observes its streams, then sets up the
 * toolbar, message list and send button. UI state replaces the adapter's list. Events go to the
 * listener to open a chat or exit, and a flag shows or hides the toolbar badge.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class NewChatFragment : BaseThemedFragment(R.layout.shake_sdk_chat_screen_fragment) {

    private var adapter = ChatAdapter()
    private var viewModel: ChatViewModel? = null
    /**
     * Read once when the fragment is constructed, so it holds whatever the service locator had at
     * that moment.
     */
    private val arguments: ChatArguments? = ServiceLocator.getChatArguments()

    private fun setupUi(ui: ShakeUi) {
        adapter.submitList(ui.items)
    }

    private fun showUnreadBadge(show: Boolean) {
        // Returns without effect when the view is gone or the toolbar has no badge.
        val badge: ImageView = view
            ?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
            ?.findViewById(R.id.shake_sdk_toolbar_badge)
            ?: return

        badge.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showChatScreen(id: String) {
        listener?.showChat(id)
    }


    private fun exitScreen(exit: Boolean) {
        listener?.exit()
    }

    private fun styleInput() {
        val card: MaterialCardView? = view?.findViewById(R.id.shake_sdk_input_message_bg)
        // When the theme is missing, the colour falls back to 0, which is transparent, and radius
        // and elevation fall back to zero.
        card?.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
        card?.radius = themeLoader?.borderRadius ?: 0f
        card?.elevation = themeLoader?.elevation ?: 0f
        view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)?.setText("")
    }

    private fun setupChatList() {
        val layoutManager = LinearLayoutManager(context).apply {
            this.reverseLayout = false
            // stackFromEnd keeps a short message list pinned to the bottom of the screen.
            this.stackFromEnd = true
        }

        val recyclerView = view?.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)
        recyclerView?.apply {
            this.layoutManager = layoutManager
            this.adapter = this@NewChatFragment.adapter
        }

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // On every insertion the list scrolls to the last index, for example index 4 once
                // there are five items, so the newest message stays visible.
                recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }
        })
    }

    private fun setupSendButton() {
        val button: ImageButton? = view?.findViewById(R.id.shake_sdk_send_message_button)
        val input: EditText? = view?.findViewById(R.id.shake_sdk_send_message_input)

        button?.apply {
            setColorFilter(
                themeLoader?.accentTextColor ?: 0,
                PorterDuff.Mode.SRC_IN
            )
            backgroundTintList = ColorStateList.valueOf(themeLoader?.accentColor ?: 0)
            setOnSafeClickListener {
                // Dims the button to 30% opacity and disables both controls, so further taps
                // cannot send again.
                alpha = 0.3f
                isEnabled = false
                input?.isEnabled = false
                // The text is read before the input is cleared; clearing it first would send an
                // empty string.
                viewModel?.sendMessage(input?.text.toString())
                input?.setText("")
            }
        }
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout?>(R.id.shake_sdk_toolbar_root)
        val toolbar: MaterialToolbar?
                = toolbarRoot?.findViewById(R.id.shake_sdk_toolbar)

        toolbar?.apply {
            navigationIcon = this@NewChatFragment.context?.let {
                ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back)
            }
            setNavigationOnClickListener { navigateBack() }

            menu?.findItem(R.id.shake_sdk_action_close)
                ?.setOnMenuItemClickListener {
                    close()
                    true
                }
        }

        toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
            ?.text = context?.getText(R.string.shake_sdk_new_chat_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing report falls back to a new ShakeReport. Screenshot and video are assigned from
        // the arguments even when they are null.
        val report = arguments?.report ?: ShakeReport()
        report.localScreenshot = arguments?.screenshot
        report.localVideo = arguments?.video

        val factory = ComponentFactory.createScreenshotEditor(report)
        // Scoped to this fragment, so the same ChatViewModel is returned for as long as the
        // fragment lives.
        viewModel = ViewModelProvider(this, factory)[ChatViewModel::class.java]

        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed.
        viewModel?.uiState?.observe(viewLifecycleOwner) { setupUi(it) }
        viewModel?.chatScreenEvents?.observe(viewLifecycleOwner) { showChatScreen(it) }
        viewModel?.unreadBadge?.observe(viewLifecycleOwner) { showUnreadBadge(it) }
        viewModel?.exitEvents?.observe(viewLifecycleOwner) { exitScreen(it) }

        setupToolbar()
        setupChatList()
        setupSendButton()

        styleInput()
    }

    companion object Companion
}
