package com.syvinor.shake.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityHistoryFragment
import com.syvinor.shake.internal.ScreenNavigator
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.NewChatFragment
import com.syvinor.shake.internal.HistoryDetailFragment
import com.syvinor.shake.internal.HomeFragment
import com.syvinor.shake.internal.InspectFragment
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.TicketMarkFragment

/**
 * Hosts the library's screens and moves between them. The extra shakeScreen picks the first one:
 * 0 the home screen, 1 the new ticket form, 3 the chat of the ticket in the extra ticketId, 99 a
 * new chat.
 */
internal class ShakeActivity : AppCompatActivity(), ScreenNavigator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shake_sdk_activity_shake)

        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            when (intent.getIntExtra("shakeScreen", 0)) {
                0 -> show(HomeFragment(), false)
                1 -> show(NewTicketFragment(), false)
                3 -> show(chatFragment(intent.getStringExtra("ticketId") ?: ""), false)
                99 -> show(NewChatFragment(), false)
            }
        }
    }

    override fun onDestroy() {
        // The view models the form screens share end with the activity.
        if (isFinishing) ServiceLocator.getViewModelStore()?.clear()
        super.onDestroy()
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.shake_sdk_fragment_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun chatFragment(ticketId: String) =
        ChatFragment().apply { arguments = bundleOf("ticketId" to ticketId) }

    /** Back to the screen below, or out of the library from the first one. */
    override fun navigateBack() {
        onBackPressed()
    }

    override fun close() {
        finish()
    }

    override fun openActivityHistory() {
        show(ActivityHistoryFragment(), true)
    }

    override fun openDetailList(titleRes: Int, items: ArrayList<Any>) {
        val fragment = HistoryDetailFragment()
        fragment.arguments = bundleOf("detailFragment" to items, "detailFragmentTitle" to titleRes)
        show(fragment, true)
    }

    /**
     * The chat of the ticket replaces the current screen, e.g. the new chat it was started from;
     * back then leads to the screen below that one.
     */
    override fun showChat(ticketId: String) {
        val stacked = supportFragmentManager.backStackEntryCount > 0
        if (stacked) supportFragmentManager.popBackStack()
        show(chatFragment(ticketId), stacked)
    }

    override fun openTicket(ticketId: String) {
        show(chatFragment(ticketId), true)
    }

    override fun openNewTicket() {
        show(NewTicketFragment(), true)
    }

    override fun openNewChat() {
        show(NewChatFragment(), true)
    }

    override fun openInspect() {
        show(InspectFragment(), true)
    }

    override fun openScreenshotEditor(attachmentId: String) {
        show(TicketMarkFragment().apply { arguments = bundleOf("attachmentId" to attachmentId) }, true)
    }

    override fun exit() {
        finish()
    }
}
