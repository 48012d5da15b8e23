/*
 * In onCreate the view model is taken from the shared store. In onViewCreated the toolbar and list
 * are built, then the view model's LiveData events are mapped to navigation through listener,
 * toasts, the picker sheet and the system file picker. Observers are tied to viewLifecycleOwner,
 * so they end with the view while the view model lives on in the store.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * The new ticket form (screen code 1). Its NewTicketViewModel is kept in the store the form
 * screens share, made for the report the launcher handed over in ChatArguments; the screenshot
 * and video handed over with it become the form's first attachments.
 */
internal class NewTicketFragment : BaseThemedFragment(R.layout.shake_sdk_inspect_fragment) {

    private val adapter = FormAdapter()
    /**
     * If the store is null, viewModel stays null and every call through it does nothing.
     */
    private val formStore: ViewModelStore? = ServiceLocator.getViewModelStore()
    private var viewModel: NewTicketViewModel? = null
    private var toolbarTitle: TitleFadeScrollListener? = null

    /**
     * Registered as a property initializer, so it happens before the fragment is created, as the
     * Activity Result API requires. A cancelled pick returns a null uri, which is ignored.
     */
    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel?.addOtherAttachment(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val invocation = ServiceLocator.getChatArguments()
        viewModel = formStore?.let {
            // ViewModelProvider.get returns the instance already in the store for this class. The
            // factory and its report are used only when none exists yet.
            ViewModelProvider(it, ComponentFactory.createFormViewModel(invocation?.report ?: ShakeReport()))
                .get(NewTicketViewModel::class.java)
        }
        // Once for a new form; a recreated screen finds them in the shared view model.
        if (savedInstanceState == null) {
            invocation?.screenshot?.let { viewModel?.addScreenshotAttachment(it) }
            invocation?.video?.let { viewModel?.addVideoAttachment(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupToolbar creates toolbarTitle before setupRecycler adds it as a scroll listener. In
        // the other order, a first view would get no fade listener.
        setupToolbar()
        setupRecycler()

        viewModel?.let {
            it.formItems.observe(viewLifecycleOwner) { ui -> adapter.submitList(ui.items) }
            // The send item is looked up again on every change and is enabled only while the form
            // is valid.
            it.formValid.observe(viewLifecycleOwner) { valid -> sendAction()?.isEnabled = valid }
            it.unreadBadge.observe(viewLifecycleOwner, ::showUnreadBadge)
            // Any MIME type may be picked. The result arrives in filePicker.
            it.fileAttachEvent.observe(viewLifecycleOwner) { filePicker.launch("*/*") }
            it.imagePressedEvent.observe(viewLifecycleOwner) { attachment -> listener?.openScreenshotEditor(attachment.id) }
            it.pickerPressedEvent.observe(viewLifecycleOwner, ::showPicker)
            it.inspectPressedEvent.observe(viewLifecycleOwner) { listener?.openInspect() }
            it.fileLimitEvent.observe(viewLifecycleOwner) { showMessage(R.string.shake_sdk_new_ticket_file_limit) }
            it.fileSizeTooLargeEvent.observe(viewLifecycleOwner) { showMessage(R.string.shake_sdk_new_ticket_file_too_large) }
            it.drawingPromptEvent.observe(viewLifecycleOwner) { showMessage(R.string.shake_sdk_new_ticket_drawing_prompt) }
            // Sent: back to the screen below, or out of the library.
            it.reportSent.observe(viewLifecycleOwner) { navigateBack() }
        }
    }

    /**
     * The chosen position is returned together with the picker it belongs to.
     */
    private fun showPicker(picker: PickerItem) {
        PickerBottomSheet(picker) { position -> viewModel?.onPickerItemSelected(picker, position) }
            .initDialog(context)
            .show()
    }

    private fun showMessage(textRes: Int) {
        // Without a context, such as after detaching, no toast is shown.
        context?.let { Toast.makeText(it, textRes, Toast.LENGTH_LONG).show() }
    }

    private fun showUnreadBadge(show: Boolean) {
        view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
            ?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
            ?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Null when the view, menu or send item is missing.
     */
    private fun sendAction() =
        view?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)?.menu?.findItem(R.id.shake_sdk_action_send)

    private fun setupRecycler() {
        view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NewTicketFragment.adapter
            toolbarTitle?.let { addOnScrollListener(it) }
        }
    }

    private fun setupToolbar() {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)

        root?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)?.let {
            // Cleared before inflating, so a recreated view does not add the menu items a second
            // time.
            it.menu?.clear()
            it.inflateMenu(R.menu.shake_sdk_menu_new_ticket)
            it.navigationIcon = context?.let { c -> ContextCompat.getDrawable(c, R.drawable.shake_sdk_ic_back) }
            it.setNavigationOnClickListener { navigateBack() }
            it.menu?.findItem(R.id.shake_sdk_action_send)?.setOnMenuItemClickListener {
                // The outcome comes back through reportSent, which navigates back.
                viewModel?.submitReport()
                true
            }
            it.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
                close()
                true
            }
        }

        // The list starts with the same title; the toolbar's fades in as it scrolls away.
        val title = root?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.setText(R.string.shake_sdk_new_ticket_title)
        // Built with the title view, which may be null if the toolbar root is missing.
        toolbarTitle = TitleFadeScrollListener(title)
    }
}
