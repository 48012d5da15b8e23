/*
 * Hosts the home list and its toolbar, and turns the view model's events into navigation through
 * the listener. The toolbar is set up before the view model exists, but its menu clicks read
 * viewModel only when tapped, so they reach it once it has been created. Every event observer is
 * tied to the view lifecycle, and each event fires once, so a recreated view does not navigate
 * again.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R

/**
 * The home screen (screen code 0): the reports still waiting for upload and the user's tickets,
 * with the actions to start a new ticket or a chat.
 */
internal class HomeFragment : BaseThemedFragment(R.layout.shake_sdk_inspect_fragment) {

    private val adapter = HomeAdapter()
    private var viewModel: HomeViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }

        // ViewModelProvider keeps the HomeViewModel in this fragment's store, so a configuration
        // change gets the same instance back instead of building a new one from the factory.
        viewModel = ViewModelProvider(this, ComponentFactory.createSender()).get(HomeViewModel::class.java)
        viewModel?.let {
            // Each emission replaces the whole list; ListAdapter diffs it against the rows already
            // shown.
            it.uiState.observe(viewLifecycleOwner) { ui -> adapter.submitList(ui.items) }
            it.openTicketEvent.observe(viewLifecycleOwner) { ticketId -> listener?.openTicket(ticketId) }
            it.newTicketEvent.observe(viewLifecycleOwner) {
                // A new ticket starts with a new form.
                ServiceLocator.getViewModelStore()?.clear()
                listener?.openNewTicket()
            }
            it.newChatEvent.observe(viewLifecycleOwner) { listener?.openNewChat() }
        }
    }

    private fun setupToolbar() {
        // If any of these views is missing, the toolbar is left as it is and no error is raised.
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)

        root?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)?.let {
            // Clearing first keeps a repeated setup from adding the menu items twice.
            it.menu?.clear()
            it.inflateMenu(R.menu.shake_sdk_menu_home)
            it.menu?.findItem(R.id.shake_sdk_action_new_ticket)?.setOnMenuItemClickListener {
                viewModel?.startNewTicket()
                true
            }
            it.menu?.findItem(R.id.shake_sdk_action_chat)?.setOnMenuItemClickListener {
                viewModel?.startChat()
                true
            }
            it.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
                close()
                true
            }
        }
        root?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)?.setText(R.string.shake_sdk_home_title)
    }
}
