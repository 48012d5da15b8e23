/*
 * Shows the chat screen for one ticket. It reads a ticket id from the fragment arguments, builds a
 * TicketChatViewModel through ComponentFactory, and binds the view model's LiveData to the toolbar
 * title, the unread badge, the message list and the send button. Typed text goes to the view model
 * through updateMessage, and tapping send calls sendMessage and then clears the field. The chat
 * listener is registered in onResume and removed in onPause, so it runs only while the fragment is
 * resumed.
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
import com.syvinor.shake.internal.domain.models.Ticket

internal class ChatFragment :
    BaseThemedFragment(R.layout.shake_sdk_chat_screen_fragment) {

    private var viewModel: TicketChatViewModel? = null

    private val adapter = ChatAdapter()

    companion object {

        private const val TICKET_ID_KEY = "ticketId"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing, an empty id is passed to the factory as is.
        val ticketId = arguments?.getString(TICKET_ID_KEY) ?: ""

        viewModel =
                ViewModelProvider(
                                this,
                                ComponentFactory.createTicketViewModel(ticketId = ticketId)
                        )
                        .get(TicketChatViewModel::class.java)

        // The observers use viewLifecycleOwner, and LiveData delivers values only once that
        // lifecycle is started. So the setup calls below always run before any of these callbacks,
        // and the observers stop when the view is destroyed.
        viewModel?.let {
            it.shakeUi.observe(viewLifecycleOwner, ::setupUi)
            it.ticket.observe(viewLifecycleOwner, ::setupTitle)
            it.sendEnabled.observe(viewLifecycleOwner, ::enableSendButton)
            it.unreadBadge.observe(viewLifecycleOwner, ::showUnreadBadge)
        }

        setupToolbar()
        setupMessageList()
        setupSendButton()
        setupInputField()
    }

    override fun onResume() {
        super.onResume()
        // This pairs with unregisterChatListener in onPause, so each resume adds exactly one
        // registration.
        viewModel?.registerChatListener()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.unregisterChatListener()
    }

    private fun setupToolbar() {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = root?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)

        toolbar?.apply {
            // The fragment's context, which is null once the fragment is detached
            this.navigationIcon = this@ChatFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }
            setNavigationOnClickListener { navigateBack() }
            // Returning true marks the menu click as handled.
            this.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
                close()
                true
            }
        }
    }

    private fun setupTitle(ticket: Ticket) {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val title = root?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.text = ticket.title
    }

    private fun showUnreadBadge(show: Boolean) {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = root?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // GONE also removes the badge's space from the toolbar layout.
        badge?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setupUi(shakeUi: ShakeUi) {
        adapter.submitList(shakeUi.items)
    }

    private fun enableSendButton(enabled: Boolean) {
        view?.findViewById<ImageButton>(R.id.shake_sdk_send_message_button)?.apply {
            // A disabled button is dimmed to 30% opacity rather than hidden.
            alpha = if (enabled) 1f else 0.3f
            isEnabled = enabled
        }
    }

    private fun setupInputField() {
        view?.findViewById<MaterialCardView>(R.id.shake_sdk_input_message_bg)?.apply {
            // When no theme is loaded, the card falls back to a transparent color with no corner
            // radius and no elevation.
            setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
            radius = themeLoader?.borderRadius ?: 0f
            elevation = themeLoader?.elevation ?: 0f
        }

        val input = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        input?.addTextChangedListener(
                object : SimpleTextWatcher {
                    override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        // Each edit sends the whole current text, not a diff.
                        viewModel?.updateMessage(s.toString())
                    }
                }
        )
        // The watcher is already attached, so clearing the field here also reports an empty
        // message to the view model.
        input?.setText("")
    }

    private fun setupMessageList() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.reverseLayout = false
        // This keeps short conversations pinned to the bottom next to the input, with the newest
        // items last.
        layoutManager.stackFromEnd = true

        val recyclerView =
                view?.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        // The observer is registered on the adapter, so it is told about every list change made by
        // submitList.
        adapter.registerAdapterDataObserver(MessageListObserver(recyclerView, this))
    }

    private fun setupSendButton() {
        val sendButton = view?.findViewById<ImageButton>(R.id.shake_sdk_send_message_button)
        val sendInput = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        sendButton?.apply {
            setColorFilter(themeLoader?.accentTextColor ?: 0, PorterDuff.Mode.SRC_IN)
            backgroundTintList = ColorStateList.valueOf(themeLoader?.accentColor ?: 0)

            setOnSafeClickListener {
                viewModel?.sendMessage()
                // The message is sent before clearing. Clearing then fires the watcher, which
                // resets the view model's message to empty.
                sendInput?.setText("")
            }
        }
    }
}
