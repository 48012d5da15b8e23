package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File

internal class ActivityHistoryFragment :
    BaseThemedFragment(R.layout.shake_sdk_activity_history_fragment) {
        
    /**
     * Shared store, so the NewTicketViewModel resolved below is whichever instance that store
     * already holds; null means no form report is available.
     */
    private val reportViewModelStore: ViewModelStore? = ServiceLocator.getViewModelStore()

    private var viewModel: ActivityHistoryViewModel? = null
    private var titleFadeListener: TitleFadeScrollListener? = null

    private var reportViewModel: NewTicketViewModel? = null
    private val adapter = HistoryAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecyclerView()

        // ViewModelProvider only uses the factory when the store has no NewTicketViewModel yet, so
        // the empty ShakeReport seeds a new instance and never replaces an existing one.
        reportViewModel = reportViewModelStore?.let {
            ViewModelProvider(
                it,
                ComponentFactory.createFormViewModel(
                    ShakeReport()
                )
            )[NewTicketViewModel::class.java]
        }

        // With no shared store, history is submitted against a fresh empty report.
        val report = reportViewModel?.report
            ?: ShakeReport()
        val submitter = ComponentFactory.createReportSubmitter(report)

        // Scoped to this fragment, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(
            this@ActivityHistoryFragment,
            submitter
        )[ActivityHistoryViewModel::class.java]

        // UI
        viewModel?.uiState?.observe(viewLifecycleOwner) {
            updateUI(it)
        }

        // Navigation
        viewModel?.firstDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.secondDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.thirdDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.fourthDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.fifthDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.sixthDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }
        viewModel?.seventhDetailEvent?.observe(viewLifecycleOwner) {
            navigateDetailScreen(it)
        }

        // Share action
        viewModel?.shareEvent?.observe(viewLifecycleOwner) {
            shareFile(it)
        }

        // Unread badge
        viewModel?.unreadBadgeEvent?.observe(viewLifecycleOwner) {
            showUnreadBadge(it)
        }
    }

    /**
     * Must run after setupToolbar: titleFadeListener is created there, and if it is still null no
     * scroll listener is attached.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)

        val rv = view?.findViewById<RecyclerView?>(R.id.shake_sdk_recycler_ui)?.apply {
            this.layoutManager = layoutManager
            adapter = this@ActivityHistoryFragment.adapter
            isNestedScrollingEnabled = false
            // Item changes never alter the RecyclerView's own size, which lets layout skip
            // re-measuring it.
            setHasFixedSize(true)
        }
        titleFadeListener?.let { rv?.addOnScrollListener(it) }
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout?>(R.id.shake_sdk_toolbar_root)

        val toolbar = toolbarRoot?.findViewById<MaterialToolbar?>(R.id.shake_sdk_toolbar)
        // Cleared first so the inflated menu is the only one on the toolbar rather than being
        // appended to existing items.
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(R.menu.shake_sdk_menu_activity_history)
        toolbar?.navigationIcon =
            context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }
        toolbar?.setNavigationOnClickListener {
            navigateBack()
        }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_filter)?.setOnMenuItemClickListener {
            showFilterDialog()
            true
        }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_share)?.setOnMenuItemClickListener {
            viewModel?.share()
            true
        }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
            close()
            true
        }

        val toolbarTitle = toolbarRoot?.findViewById<TextView?>(R.id.shake_sdk_toolbar_title)
        toolbarTitle?.text = context?.getString(R.string.shake_sdk_activity_history_screen_title)
        titleFadeListener = TitleFadeScrollListener(toolbarTitle)
    }

    private fun showFilterDialog() {
        // Shows nothing when the view model or its filters are not available yet.
        val filters = viewModel?.filters ?: return
        ItemsBottomSheet(
            R.string.shake_sdk_activity_history_dialog_filter_title,
            filters
        ).apply {
            setOnItemSelected { item, isSelected ->
                viewModel?.updateFilter(item.filterKey(), isSelected)
            }
        }.initDialog(context).show()
    }

    private fun updateUI(uiState: ShakeUi) {
        adapter.submitList(uiState.items)
    }

    private fun navigateDetailScreen(state: Pair<Int, ArrayList<*>?>) {
        listener?.openDetailList(state.first, state.second as ArrayList<Any>)
    }

    private fun shareFile(file: File) {
        context?.let {
            FileSharer.shareFile(it, file)
        }
    }

    private fun showUnreadBadge(isVisible: Boolean) {
        // The view may already be gone when the event arrives; then the badge update is dropped.
        val toolbarRoot =
            view?.findViewById<FrameLayout?>(R.id.shake_sdk_toolbar_root)
                ?: return
        val badge = toolbarRoot.findViewById<ImageView?>(
            R.id.shake_sdk_toolbar_badge
        ) ?: return
        badge.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
