/*
 * Shows the report being filed as a scrolling list of components and routes the user to detail
 * screens. On view creation it builds the toolbar, then the list, then looks up the shared
 * NewTicketViewModel in the store from ServiceLocator and hands its report to a fragment-scoped
 * InspectViewModel. That view model drives the screen through observed values: list state goes to
 * the adapter, events open activity history or detail lists through listener, and a flag toggles
 * the toolbar badge.
 */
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

/**
 * Screen that lets the user inspect the ticket being reported.
 * The report is taken from the shared [NewTicketViewModel] when one is available.
 */
internal class InspectFragment :
    BaseThemedFragment(R.layout.shake_sdk_inspect_fragment) {

    private val adapter = ComponentAdapter()
    /**
     * Obtained once at construction; when it is null the screen falls back to an empty ShakeReport
     * instead of sharing the ticket.
     */
    private val reportStore: ViewModelStore? = ServiceLocator.getViewModelStore()
    private var reportViewModel: NewTicketViewModel? = null
    private var viewModel: InspectViewModel? = null
    private var toolbarTitle: TitleFadeScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRegistrar.register(requireActivity())
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setupRecycler, which attaches toolbarTitle as a scroll listener only if
        // it is already set.
        setupToolbar()
        setupRecycler()

        // SET THE VIEW MODEL FOR LATER USE
        val provider = reportStore?.let {
            // The factory is used only if the store holds no NewTicketViewModel yet, so an
            // existing one keeps its report.
            ViewModelProvider(it, ComponentFactory.createFormViewModel(ShakeReport()))
        }
        reportViewModel = provider?.get(NewTicketViewModel::class.java)
        val report = reportViewModel?.report ?: ShakeReport()

        // Scoped to this fragment, so it survives configuration changes but is cleared with the
        // fragment.
        viewModel = ViewModelProvider(this, ComponentFactory.createReportViewModel(report))
            .get(InspectViewModel::class.java)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so handlers
        // that look up views don't run after it is gone.
        viewModel?.uiState?.observe(viewLifecycleOwner) { ui -> updateUI(ui) }
        viewModel?.activityHistoryEvent?.observe(viewLifecycleOwner) { navigateToActivityHistory(it) }
        viewModel?.metadataEvent?.observe(viewLifecycleOwner) { navigateToMetadata(it) }
        viewModel?.crashEvent?.observe(viewLifecycleOwner) { navigateToCrash(it) }
        viewModel?.unreadBadgeEvent?.observe(viewLifecycleOwner) { showUnreadBadge(it) }
    }

    private fun updateUI(ui: ShakeUi) {
        adapter.submitList(ui.items)
    }

    private fun navigateToActivityHistory(show: Boolean) {
        listener?.openActivityHistory()
    }

    private fun navigateToMetadata(list: ArrayList<Any>) {
        listener?.openDetailList(
            R.string.shake_sdk_inspect_ticket_metadata_button,
            list,
        )
    }

    private fun navigateToCrash(list: ArrayList<Any>) {
        listener?.openDetailList(
            R.string.shake_sdk_activity_history_detail_crash,
            list,
        )
    }

    private fun showUnreadBadge(show: Boolean) {
        view
            ?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
            ?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
            ?.let {
                // GONE removes the badge from the layout rather than leaving an empty gap.
                it.visibility =
                    if (show) View.VISIBLE
                    else View.GONE
            }
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)?.apply {
            this.layoutManager = layoutManager
            adapter = this@InspectFragment.adapter
            toolbarTitle?.let { addOnScrollListener(it) }
        }
    }

    private fun setupToolbar() {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)

        root?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)?.let {
            it.navigationIcon =
                context?.let { c -> ContextCompat.getDrawable(c, R.drawable.shake_sdk_ic_back) }
            it.setNavigationOnClickListener { navigateBack() }
            it.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
                close()
                true
            }
        }

        val title = root?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.let {
            it.text = context?.getString(R.string.shake_sdk_inspect_ticket_title)
        }
        // Created even when title is null, so the recycler always receives a scroll listener.
        toolbarTitle = TitleFadeScrollListener(title)
    }
}
