/*
 * Backs a new-ticket form screen. It turns the components of a ShakeForm into a ShakeUi list and
 * publishes that list through formItems. Entered text, email check results, picker selections and
 * attachments live in maps and a list that are keyed by component id or by position. Every user
 * change writes into that state and then calls rebuildForm, so each rebuilt list restores what was
 * entered. One-shot signals reach the view through EventLiveData fields. submitReport passes the
 * report, the attachments and the current items to the submitter, calls a global listener and then
 * emits reportSent.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.net.Uri
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakePicker
import com.syvinor.shake.form.ShakeTextInput
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.launch

/**
 * The submitter, attachment factory and draft store may be null. When one is null, the matching
 * step (submitting, adding attachments or observing the unread flow) is skipped silently, with no
 * event.
 */
internal class NewTicketViewModel(
    application: Application,
    shakeReport: ShakeReport,
    private val shakeForm: ShakeForm,
    private val submitter: ReportSubmitter?,
    private val attachmentFactory: AttachmentFactory?,
    private val draftStore: ObserveUnreadMessagesUseCase?
) : AndroidViewModel(application) {

    /**
     * Holds the list from the most recent rebuild. submitReport sends these items, so they must
     * reflect the latest user input.
     */
    val formItems = MutableLiveData<ShakeUi>()
    val report: ShakeReport
    val fileAttachEvent = EventLiveData<Boolean>()
    val videoPressedEvent = EventLiveData<Attachment>()
    val imagePressedEvent = EventLiveData<Attachment>()
    val otherPressedEvent = EventLiveData<Attachment>()
    /**
     * Declared as MutableLiveData but built as an EventLiveData, so it keeps that class's one-shot
     * behaviour.
     */
    val pickerPressedEvent: MutableLiveData<PickerItem> = EventLiveData()
    val inspectPressedEvent = EventLiveData<Boolean>()
    val logoPressedEvent = EventLiveData<Boolean>()
    val fileSizeTooLargeEvent = EventLiveData<Long>()
    val fileLimitEvent = EventLiveData<Boolean>()
    val drawingPromptEvent = EventLiveData<Boolean>()
    val unreadBadge = EventLiveData<Boolean>()
    val reportSent = EventLiveData<Boolean>()
    /**
     * Only updateTextValue sets this, so it stays null until the first text edit.
     */
    val formValid = MutableLiveData<Boolean>()

    /**
     * Positions passed back by the attachment list callbacks index this list directly, so its
     * order must match the order of the displayed items. The limit of 10 is enforced only in
     * onFileAttachPressed; the add methods do not check the count.
     */
    val attachments = arrayListOf<Attachment>()
    /**
     * Each map is keyed by component id and outlives rebuilds. A field that has never been edited
     * has no entry here, so rebuilds fall back to the component's initialValue.
     */
    private val textValues = HashMap<Int, String>()
    private val checkValues = HashMap<Int, Boolean>()
    private val pickerValues = HashMap<Int, Int>()
    /**
     * Records only fields edited so far. A required field the user never touched is not counted as
     * invalid.
     */
    private val validityMap = HashMap<Int, Boolean>()



    /**
     * The form is built before any observer attaches, so formItems already holds a value when the
     * view subscribes.
     */
    init {
        this.report = shakeReport
        rebuildForm()
        showDrawingPromptIfNeeded()
        observeSubmitting()
    }

    /**
     * Each attachment keeps its index in this list, because one extra AddAttachmentItem is appended
     * only at the end. That lets the position callbacks index attachments directly. If several
     * type flags are set, the last check wins, and if none is set the item stays an
     * IdentifiedCount.
     */
    private fun toAttachmentItems(items: List<Attachment>): List<IdentifiedCount> =
        items.map {
            var item: IdentifiedCount = IdentifiedCount()
            if (it.isVideo) item = VideoAttachmentItem(it.id, it.copy())
            if (it.isImage) item = ImageAttachmentItem(it.id, it.copy())
            if (it.isOther) item = OtherAttachmentItem(it.id, it.copy())
            item
        }.let { list ->
            list.toMutableList().apply {
                add(AddAttachmentItem())
            }
        }

    private fun onVideoAttachmentPressed(position: Int) {
        Logger.debug("Video attachment pressed: $position")

        // A position past the end of attachments, such as the AddAttachmentItem slot, throws
        // IndexOutOfBoundsException.
        videoPressedEvent.value = attachments[position]
    }

    private fun onImageAttachmentPressed(position: Int) {
        Logger.debug("Image attachment pressed: $position")

        imagePressedEvent.value = attachments[position]
    }

    private fun onOtherAttachmentPressed(position: Int) {
        Logger.debug("Other attachment pressed: $position")

        otherPressedEvent.value = attachments[position]
    }

    /**
     * Creates a fresh ShakeUi on each call, in this order: the heading, then each component in
     * form order, then the logo. Component types not matched below add nothing.
     */
    fun rebuildForm() {
        val shakeUi = ShakeUi()

        shakeUi.items.add(TextComponent(R.string.shake_sdk_new_ticket_title))

        shakeForm.components.forEach { element ->
            when (element) {
                is ShakeTitle -> {
                    shakeUi.items.add(
                        TextFieldItem(
                            key = element.key,
                            labelRes = element.label,
                            label = element.labelValue,
                            text = textValues[element.id] ?: element.initialValue,
                            minLines = 1,
                            inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES + InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                            isRequired = element.required,
                            id = element.id,
                            tag = element.type
                        ).apply {
                        // The lambda captures this item, so every keystroke stores its text under
                        // the item's id and triggers a full rebuild.
                        onTextChanged = { text -> updateTextValue(this, text as String) }
                    })
                    shakeUi.items.add(ErrorItem())
                }
                is ShakeTextInput -> {
                    shakeUi.items.add(
                        TextFieldItem(
                            key = element.key,
                            labelRes = element.label,
                            label = element.labelValue,
                            text = textValues[element.id] ?: element.initialValue,
                            minLines = 1,
                            inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES + InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                            isRequired = element.required,
                            id = element.id,
                            tag = element.type
                        ).apply {
                        onTextChanged = { text -> updateTextValue(this, text as String) }
                    })
                    shakeUi.items.add(ErrorItem())
                }
                is ShakeEmail -> {
                    val emailItem = TextFieldItem(
                        key = element.key,
                        labelRes = element.label,
                        label = element.labelValue,
                        text = textValues[element.id] ?: element.initialValue,
                        maxLines = 1,
                        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        isRequired = element.required,
                        validator = { email -> EmailValidator.isEmail(email) },
                        id = element.id,
                        tag = element.type
                    ).apply {
                        onTextChanged = { text -> updateTextValue(this, text as String) }
                        onValidated = { isValid -> updateCheckValue(this, isValid as Boolean) }
                    }

                    // No stored check result means the email has not been validated yet, so the
                    // error stays hidden by default.
                    val isValid = checkValues[emailItem.id] ?: true

                    shakeUi.items.add(emailItem)
                    shakeUi.items.add(
                        ErrorItem(
                            R.string.shake_sdk_new_ticket_email_error,
                            !isValid,
                            emailItem.id
                        )
                    )
                }
                is ShakePicker -> {
                    // Choice ids are list indexes, so a stored selection position lines up with
                    // these ids. With no stored selection, index 0 is selected.
                    val pickerSubitems = element.items.mapIndexed { index, item ->
                        PickerChoice(
                            id = index,
                            icon = item.icon,
                            iconValue = item.iconValue,
                            key = item.key,
                            text = item.text,
                            textValue = item.textValue,
                            tag = item.tag
                        )
                    }.toList()

                    shakeUi.items.add(
                        PickerItem(
                            key = element.key,
                            labelValue = element.labelValue,
                            label = element.label,
                            items = pickerSubitems,
                            selected = pickerValues[element.id] ?: 0,
                            id = element.id,
                            type = element.type
                        ).apply {
                        setOnClick { handlePickerPressed(this) }
                    })
                }
                is ShakeInspectButton -> {
                    shakeUi.items.add(
                        PressableItem(
                            R.string.shake_sdk_new_ticket_button_inspect,
                            { onInspectPressed() },
                            element.id,
                            element.type
                        )
                    )
                }
                is ShakeAttachments -> {
                    // The attachment items are regenerated from attachments on every rebuild, so
                    // adds and removes show up after the next rebuild.
                    shakeUi.items.add(
                        ChoiceListItem(
                            toAttachmentItems(attachments),
                            { onFileAttachPressed() },
                            { position -> onFileRemovePressed(position as Int) },
                            { position -> onVideoAttachmentPressed(position as Int) },
                            { position -> onImageAttachmentPressed(position as Int) },
                            { position -> onOtherAttachmentPressed(position as Int) },
                            element.id,
                            element.type
                        )
                    )
                }
            }
        }

        shakeUi.items.add(
            LogoComponent(
                R.string.shake_sdk_logo_text,
                R.drawable.shake_sdk_ic_logo_small,
                { onLogoPressed() })
        )

        formItems.value = shakeUi
    }

    private fun onFileRemovePressed(position: Int) {
        Logger.debug("File removed pressed: $position")

        attachments.removeAt(position)

        rebuildForm()
    }

    fun addOtherAttachment(uri: Uri) {
        val fileSize = FileUtils.getFileSize(getApplication(), uri)

        // files of 10 MB or more are rejected
        if (fileSize >= 10485760L) {
            Logger.error("File size is too large.")
            fileSizeTooLargeEvent.value = fileSize
            return
        }

        Logger.debug("Adding other attachment: $uri")

        // If there is no factory, or it returns null, nothing is added and no event fires.
        attachmentFactory?.createOther(uri)?.let { attachment ->
            attachments.add(attachment)
            rebuildForm()
        }
    }

    fun addVideoAttachment(path: String) {
        // Duplicates are detected by originalFile path. URIs added through addOtherAttachment get
        // no such check.
        if (attachments.any { it.originalFile == path }) {
            return
        }

        Logger.debug("Adding video attachment: $path")

        attachmentFactory?.createVideo(path)?.let { attachment ->
            attachments.add(attachment)
            rebuildForm()
        }
    }

    fun addScreenshotAttachment(path: String) {
        if (attachments.any { it.originalFile == path }) {
            return
        }

        Logger.debug("Adding screenshot attachment: $path")

        attachmentFactory?.createScreenshot(path)?.let { attachment ->
            attachments.add(attachment)
            rebuildForm()
        }
    }

    private fun updateTextValue(item: TextFieldItem, text: String) {
        textValues[item.id] = text

        // validate text
        val isValid: Boolean

        // required & !blank -> available
        // required & blank -> error
        // !required & blank -> available

        if (item.isRequired) {
            if (text.isNotBlank()) {

                // Example: a required email field holding "a@" is not blank, so the result depends
                // on the validator. If the validator rejects it, the field becomes invalid; an
                // optional field holding a blank value is valid without the validator running.
                if (item.validator == null || item.validator(text)) {
                    // is valid
                    isValid = true
                } else {
                    isValid = false
                }
            } else {
                // is blank
                isValid = false
            }
        } else {

            // if field in default state
            if (text.isBlank()) {

                // is valid
                isValid = true
            } else {
                if (item.validator == null || item.validator(text)) {

                    // is valid
                    isValid = true
                } else {
                    // is invalid
                    isValid = false
                }
            }
        }

        validityMap[item.id] = isValid

        // If field 1 is valid and field 2 is invalid, this yields false. Once field 2 is
        // corrected, it yields true.
        formValid.value = !validityMap.containsValue(false)

        rebuildForm()
    }

    private fun updateCheckValue(item: TextFieldItem, isValid: Boolean) {
        // This map only controls whether the email error item is shown; it does not affect
        // formValid.
        checkValues[item.id] = isValid

        rebuildForm()
    }

    private fun handlePickerPressed(pickerItem: PickerItem) {
        Logger.debug("Picker pressed")
        pickerPressedEvent.value = pickerItem
    }

    fun onPickerItemSelected(picker: PickerItem, position: Int) {
        Logger.debug("Picker item selected")

        // The position is stored without a range check. The picker item built on the next rebuild
        // receives it as its selected index.
        pickerValues[picker.id] = position

        rebuildForm()
    }

    private fun observeSubmitting() {
        viewModelScope.launch {
            // With no draft store or no flow, unreadBadge is never set. Collection stops when
            // viewModelScope is cancelled.
            val draftStore = draftStore ?: return@launch
            val flow = draftStore.execute()

            flow.collect {
                unreadBadge.value = it
            }
        }
    }

    private fun onFileAttachPressed() {
        Logger.debug("File attach pressed")

        // With 10 attachments already present, fileLimitEvent fires instead of fileAttachEvent.
        if (attachments.size >= 10) {
            Logger.error("File number limit reached.")
            fileLimitEvent.value = true
            return
        }

        fileAttachEvent.value = true
    }

    private fun onInspectPressed() {
        Logger.debug("Inspect button pressed")
        inspectPressedEvent.value = true
    }

    private fun onLogoPressed() {
        logoPressedEvent.value = true
    }

    fun submitReport() {
        Logger.debug("Send button pressed")

        // The flag is set before submitting so the submitter sees the report as user-reported.
        report.userReported = true

        submitter?.submit(report, attachments, formItems.value?.items)

        val type = if (report.isCrashReport) "crash" else "feedback"
        // Null labels or values become empty strings, and null customFields gives an empty map.
        // When labels repeat, associate keeps the last pair.
        val customFields = report.customFields?.associate { (it.label ?: "") to (it.value ?: "") } ?: emptyMap()
        // The listener is called even when the submitter is null.
        ShakeState.globalReportConfiguration()?.shakeSubmitListener?.onShakeSubmit(type, customFields)

        // Emitted right after submit returns; no result from submit is checked.
        reportSent.value = true
    }

    fun showDrawingPromptIfNeeded() {
        // show drawing prompt if not already shown
        if (!BubblePrefs.getBoolean(getApplication(), "is_drawing_prompt_shown")) {
            BubblePrefs.putBoolean(getApplication(), "is_drawing_prompt_shown", true)
            drawingPromptEvent.value = true
        }
    }

}
