/*
 * Robolectric tests of NewTicketViewModel drive its form as the screen would, through the
 * callbacks on the items it publishes in formItems. They then check formValid, the error rows and
 * the attachment events. The shared view model holds a title and an email field. The attachment
 * test builds its own model with a single attachments field and an AttachmentFactory.
 */
package com.syvinor.shake.internal

import android.net.Uri
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.ShakeReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NewTicketViewModelTest {

    private val email = ShakeEmail("email")
    private val viewModel = NewTicketViewModel(
        RuntimeEnvironment.getApplication(), ShakeReport(), ShakeForm(listOf(ShakeTitle("title"), email)), null, null, null,
    )

    /**
     * The lookup finds the text field with the id; first throws if there is none.
     */
    private fun field(id: Int) = viewModel.formItems.value!!.items.filterIsInstance<TextFieldItem>().first { it.id == id }

    @Test
    fun invalidEmailMarksTheFormInvalidUntilCorrected() {
        // Calling onTextChanged stands for the user typing.
        field(email.id).onTextChanged!!("not an email")
        assertEquals(false, viewModel.formValid.value)

        field(email.id).onTextChanged!!("user@example.com")
        assertEquals(true, viewModel.formValid.value)
    }

    @Test
    fun failedEmailCheckShowsTheErrorUnderTheField() {
        // Calling onValidated with false is how the email check reports a failure.
        field(email.id).onValidated!!(false)
        val error = viewModel.formItems.value!!.items.filterIsInstance<ErrorItem>().first { it.id == email.id }
        assertEquals(true, error.isVisible)
    }

    @Test
    fun attachmentsStopAtTenFilesAndAtTenMegabytes() {
        val app = RuntimeEnvironment.getApplication()
        val form = NewTicketViewModel(app, ShakeReport(), ShakeForm(listOf(ShakeAttachments())), null, AttachmentFactory(app), null)
        // Running the refresh callback of the attachments row is what raises the attach or limit
        // event.
        fun attach() = form.formItems.value!!.items.filterIsInstance<ChoiceListItem>().single().onRefresh!!()

        // A picked file of 10 MB, as its provider reports it.
        val big = Uri.parse("content://files/big.bin")
        shadowOf(app.contentResolver).setCursor(big, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = 0
            // 10485760 is 10 × 1024 × 1024, so the size column reads exactly 10 MB.
            override fun getLong(columnIndex: Int) = 10485760L
            override fun close() {}
        })
        form.addOtherAttachment(big)
        // A file of exactly 10 MB is refused: the event carries its size, and no attachment is
        // added.
        assertEquals(10485760L, form.fileSizeTooLargeEvent.value)
        assertEquals(0, form.attachments.size)

        val log = File(app.filesDir, "log.txt").apply { writeText("log") }
        // Nine copies of the same small file stay under the count limit.
        repeat(9) { form.addOtherAttachment(Uri.fromFile(log)) }
        attach()
        assertEquals(true, form.fileAttachEvent.value)
        assertNull(form.fileLimitEvent.value)

        form.addOtherAttachment(Uri.fromFile(log))
        // The reset shows whether the next attach() raises the event again.
        form.fileAttachEvent.value = false
        attach()
        assertEquals(10, form.attachments.size)
        // At ten files the limit event is raised, and the attach event is not.
        assertEquals(true, form.fileLimitEvent.value)
        assertEquals(false, form.fileAttachEvent.value)
    }
}
