/*
 * Shows a titled list of detail items passed in through the fragment arguments. A view model built
 * by `ComponentFactory` supplies the list state, file-share events and an unread-badge flag, and
 * the fragment renders each one. The toolbar's share and close actions either call back into the
 * view model or close the screen. The view model is only set after the toolbar and list are set
 * up.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem
import java.io.File
import java.util.ArrayList

internal class HistoryDetailFragment :
    BaseThemedFragment(R.layout.shake_sdk_activity_history_detail_fragment) {
    private val adapter = DetailListAdapter()
    private var titleComponent: TitleFadeScrollListener? = null
    private var viewModel: HistoryDetailViewModel? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // `setupToolbar` creates `titleComponent`, which `setupRecyclerView` attaches as a scroll
        // listener. If the order were reversed, it would still be null and no listener would be
        // added.
        setupToolbar()
        setupRecyclerView()

        // Both arguments are required. If the list or the arguments bundle is missing, these
        // non-null casts throw.
        val items = arguments?.getSerializable("detailFragment") as ArrayList<DetailListItem>
        // `getInt` gives 0 for a missing key, but if there is no arguments bundle, casting null to
        // `Int` throws.
        val titleRes = arguments?.getInt("detailFragmentTitle") as Int

        val factory = ComponentFactory.createItemPicker(titleRes, items)
        // `ViewModelProvider` keeps the view model for this fragment, so after recreation the
        // existing instance is reused and the factory is not called again.
        viewModel = ViewModelProvider(this, factory)[HistoryDetailViewModel::class.java]
        viewModel?.let { vm ->
            vm.uiState()?.observe(viewLifecycleOwner, ::updateUI)
            vm.shareFileEvent()?.observe(viewLifecycleOwner, ::shareFile)
            vm.unreadBadgeEvent()?.observe(viewLifecycleOwner, ::showUnreadBadge)
        }
    }

    private fun updateUI(state: ShakeUi) {
        adapter.submitList(state.items)
    }

    private fun shareFile(file: File) {
        // If the fragment is detached and has no context, the share is skipped.
        context?.let {
            FileSharer.shareFile(it, file)
        }
    }

    private fun showUnreadBadge(showUnreadBadge: Boolean) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarRoot?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        badge?.visibility = if (showUnreadBadge) View.VISIBLE else View.GONE
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        titleComponent?.let { recyclerView?.addOnScrollListener(it) }
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(R.menu.shake_sdk_menu_activity_history_detail)

        toolbar?.navigationIcon = context?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.shake_sdk_ic_back,
            )
        }
        toolbar?.setNavigationOnClickListener {
            navigateBack()
        }

        // The listener reads `viewModel` when it is clicked. By then `onViewCreated` has assigned
        // it, even though this setup runs first.
        toolbar?.menu?.findItem(R.id.shake_sdk_action_share)?.setOnMenuItemClickListener {
            viewModel?.share()
            true
        }

        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
            close()
            true
        }

        val titleView = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        // Reads the same title key as `onViewCreated`, falling back to 0 when there are no
        // arguments.
        titleView?.text = context?.getString(arguments?.getInt("detailFragmentTitle") ?: 0)
        titleComponent = TitleFadeScrollListener(titleView)
    }

    companion object
}
