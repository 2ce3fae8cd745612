/*
 * Drives EditProfilePresenterImpl with an in-memory EditProfileContract, a view built with
 * answering, and a navigator; each call worth checking is logged to calls in order. The form holds
 * a required firstName in About and an optional company in Work, valued Anna and null. Trampoline
 * schedulers finish every Rx chain inside the presenter call, so calls can be checked right after
 * each call.
 */
package com.allenex.syrefen.profile.ui

import android.app.Application
import com.allenex.syrefen.profile.ui.edit.*
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditProfilePresenterTest {

    private val calls = mutableListOf<String>()
    /**
     * Required, with the error text shown when it is left empty.
     */
    private val firstName = ProfileField.TextField.SingleLineField("firstName", "firstName", required = true, error = "Enter your first name")
    private val form = ProfileFormData(
        listOf(ProfileFieldGroup2(0, "About", listOf(firstName)), ProfileFieldGroup2(0, "Work", listOf(ProfileField.TextField.SingleLineField("company", "company")))),
        emptyList(),
        ProfileFieldValues(listOf(FieldValue<CharSequence>("firstName", "Anna", false), FieldValue<CharSequence?>("company", null, false)))
    )
    /**
     * What the view's getFields answers; setting it to firstName makes the next save be refused.
     */
    private var invalid = emptyList<ProfileField>()

    private val model = object : EditProfileContract {
        override fun observeForm() = Single.just(form)
        override fun logout() = Completable.complete()
        override fun getMode() = EditProfile.Mode.MENU
        override fun observePrivacyPolicy() = Single.just("https://example.org/policy")
        // Logs the changes as getChanges prints them, so the assertion sees exactly what would be
        // sent.
        override fun saveChanges(values: ProfileFieldValues) = Completable.fromAction { calls += "save " + values.getChanges() }
        // Never emits, so the settings never load here.
        override fun observeNotificationsSettings() = Single.never<com.allenex.syrefen.profile.ui.notifications.NotificationsSettingsData>()
    }
    private val view = answering<EditProfileViewContract>(
        "getFields" to { _ -> invalid },
        "setProgress" to { args -> calls += "progress ${args!![0]}"; Unit },
        "showError" to { args -> calls += "error ${args!![0]}"; Unit },
        "setBackButtonVisible" to { _ -> Unit }, "showData" to { _ -> Unit }, "showFieldValues" to { _ -> Unit },
        "showProgress" to { _ -> Unit }, "hideProgress" to { _ -> Unit }, "confirmDiscard" to { _ -> calls += "discard?"; Unit }
    )
    private val router = answering<EditProfileNavigator>("restartActivity" to { _ -> calls += "restart"; Unit })
    private val presenter = EditProfilePresenterImpl(RuntimeEnvironment.getApplication(), model, router)

    @Before fun setUp() = useTrampolineSchedulers()
    @After fun tearDown() = resetSchedulers()

    @Test
    fun refusesAnEmptyRequiredFieldAndSavesTheChangesOtherwise() {
        presenter.attachView(view)
        // Attaching logs exactly one progress report, 50, and nothing else.
        assertEquals(listOf("progress 50"), calls)

        invalid = listOf(firstName)
        presenter.onSaveClicked()
        // An invalid required field gives this dialog text instead of a save.
        assertEquals("error Fill in your first and last name", calls.last())

        invalid = emptyList()
        form.values.getFieldValue<CharSequence>("company").value = "ACME"
        presenter.onFieldChanged(firstName)
        // With a pending change, back returns true and asks to confirm the discard.
        assertEquals(true, presenter.onBackPressed())
        presenter.onSaveClicked()
        // Only company is sent, because firstName kept its value; the save comes before the
        // restart.
        assertEquals(listOf("progress 100", "discard?", "save [ValueChange(fieldId=company, value=ACME, hiddenByUser=false)]", "restart"), calls.takeLast(4))
    }
}
