package com.syvinor.shake.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityHistoryFragment
import com.syvinor.shake.internal.ChatController
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.ChatFragment2
import com.syvinor.shake.internal.HistoryDetailFragment
import com.syvinor.shake.internal.ServiceLocator

/**
 * Hosts the library's screens and moves between them. The extra shakeScreen picks the first one:
 * 3 opens the chat of the ticket in the extra ticketId, 99 a new chat. Home (0) and the new ticket
 * form (1) have no screen of their own yet.
 */
internal class ShakeActivity : AppCompatActivity(), ChatController {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shake_sdk_activity_shake)

        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            when (intent.getIntExtra("shakeScreen", 0)) {
                3 -> show(chatFragment(intent.getStringExtra("ticketId") ?: ""), false)
                99 -> show(ChatFragment2(), false)
            }
        }
    }

    override fun onDestroy() {
        // The view models the form screens share end with the activity.
        if (isFinishing) ServiceLocator.getLifecycle()?.clear()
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
    override fun onFragmentShown() {
        onBackPressed()
    }

    override fun onFragmentHidden() {
        finish()
    }

    override fun openActivityHistory() {
        show(ActivityHistoryFragment(), true)
    }

    override fun openItemPicker(titleRes: Int, items: ArrayList<Any>) {
        val fragment = HistoryDetailFragment()
        fragment.arguments = bundleOf("detailFragment" to items, "detailFragmentTitle" to titleRes)
        show(fragment, true)
    }

    /** The chat of the ticket replaces the current screen, e.g. the new chat it was started from. */
    override fun showChat(ticketId: String) {
        show(chatFragment(ticketId), false)
    }

    override fun exit() {
        finish()
    }
}
