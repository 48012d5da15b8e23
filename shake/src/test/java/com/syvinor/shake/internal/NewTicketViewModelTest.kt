package com.syvinor.shake.internal

import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.ShakeReport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewTicketViewModelTest {

    private val email = ShakeEmail("email")
    private val viewModel = NewTicketViewModel(
        RuntimeEnvironment.getApplication(), ShakeReport(), ShakeForm(listOf(ShakeTitle("title"), email)), null, null, null,
    )

    private fun field(id: Int) = viewModel.formItems.value!!.items.filterIsInstance<TextFieldItem>().first { it.id == id }

    @Test
    fun invalidEmailMarksTheFormInvalidUntilCorrected() {
        field(email.id).onClick!!("not an email")
        assertEquals(false, viewModel.formValid.value)

        field(email.id).onClick!!("user@example.com")
        assertEquals(true, viewModel.formValid.value)
    }

    @Test
    fun failedEmailCheckShowsTheErrorUnderTheField() {
        field(email.id).onTextChanged!!(false)
        val error = viewModel.formItems.value!!.items.filterIsInstance<ErrorItem>().first { it.id == email.id }
        assertEquals(true, error.isVisible)
    }
}
