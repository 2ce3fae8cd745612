/*
 * Runs EditProfileModel.saveChanges through the real apiModule against StubServer. Koin supplies a
 * Room ProfileRepository, an EventRepository that answers getApiToken with the event's token, and
 * an EventUpdateService that records each update's first argument. One test saves an edited
 * company together with a hidden email and phone, then checks the server's person, the local text
 * values and a single update for event 1001. The other sends a phone change that is refused and
 * checks that nothing was stored or updated. tearDown stops Koin and closes the database.
 */
package com.allenex.syrefen.profile.ui

import android.app.Application
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.profile.data.DefaultProfilesRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfilesDatabase
import com.allenex.syrefen.profile.ui.edit.EditProfile
import com.allenex.syrefen.profile.ui.edit.EditProfileModel
import com.allenex.syrefen.profile.ui.edit.FieldValue
import com.allenex.syrefen.profile.ui.edit.ProfileField
import com.allenex.syrefen.profile.ui.edit.ProfileFieldValues
import com.allenex.syrefen.services.update.EventUpdateService
import com.google.gson.JsonPrimitive
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.Person
import stubs.server.Session
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditProfileModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var db: ProfilesDatabase
    private lateinit var person: Person
    private val updates = mutableListOf<Long>()

    @Before
    fun setUp() {
        server = StubServer.start()
        // An attendee of this test's own, so the shared server's data stays as other tests expect.
        person = Person(1001, 9001, "attendee", "mia@mail.example", "+79990009001",
            mutableMapOf("firstName" to JsonPrimitive("Mia"), "company" to JsonPrimitive("Initech")))
        // Removes any earlier copy of 9001 before adding it, so a repeated run does not leave two.
        server.store.people.removeIf { it.id == 9001L }
        server.store.people += person
        // The session carries the same two ids as the person, and its token is the one the client
        // config sends below.
        server.store.sessions["edit-token"] = Session(1001, 9001)
        // The token getApiToken returns, taken from the server's own event 1001.
        val apiToken = server.store.apiToken(server.store.event(1001))
        db = ProfilesDatabase.create(context, "edit-test-profiles")
        startKoin {
            properties(mapOf("api.settings" to ClientConfig("https://api.example/", null).apply { token = "edit-token" },
                "api.url.time" to "https://time.example/", "app.package" to context.packageName))
            modules(listOf(apiModule, module {
                single<ProfileRepository> { DefaultProfilesRepository(db.getProfilesDao(), db.getProfileValuesDao()) }
                single<EventRepository> { answering("getApiToken" to { _ -> Maybe.just(apiToken) }) }
                // Completable.fromAction records the event id only when saveChanges subscribes, so
                // a save that fails earlier records nothing.
                single<EventUpdateService> { answering("update" to { a -> Completable.fromAction { updates += a!![0] as Long } }) }
            }))
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        db.close()
    }

    /**
     * The starting values match the person's server data; country code 7 and the national number
     * together make +79990009001.
     */
    private fun values() = ProfileFieldValues(listOf(
        FieldValue<CharSequence?>("company", "Initech", false),
        FieldValue<CharSequence?>("email", "mia@mail.example", false),
        FieldValue("phone", ProfileField.Phone.PhoneNumber(ProfileField.Phone.Country("RU", 7, 0), "9990009001"), false)
    ))

    private fun model() = EditProfileModel(1001, context, EditProfile.Mode.MENU, CountryCode(null, null, 0))

    @Test
    fun editedTextEmailAndPhoneFieldsGoToTheServerAndTheLocalStore() {
        val values = values()
        values.getFieldValue<CharSequence?>("company").value = "Contoso"
        // Hiding email and phone changes only their hidden flags, not their values.
        values.getFieldValue<CharSequence?>("email").isHiddenByUser = true
        values.getFieldValue<ProfileField.Phone.PhoneNumber>("phone").isHiddenByUser = true

        model().saveChanges(values).blockingAwait()

        assertEquals("Contoso", person.fields["company"]?.asString)
        // The server's person lists exactly the two fields hidden above.
        assertEquals(setOf("email", "phone"), person.hidden)
        val profiles = GlobalContext.get().koin.get<ProfileRepository>()
        // The local profile takes the server's person id, 9001; subscribeOn(io) keeps the Room
        // reads off the main thread.
        assertEquals(9001L, profiles.getProfileId(1001).subscribeOn(Schedulers.io()).blockingFirst())
        val stored = profiles.fetchTextValues(9001).subscribeOn(Schedulers.io()).blockingGet().associateBy { it.fieldId }
        assertEquals("Contoso", stored.getValue("company").value)
        assertEquals(true to true, stored.getValue("email").isHiddenByUser to stored.getValue("phone").isHiddenByUser)
        // The phone is stored as a single string, the country code joined to the number.
        assertEquals("+79990009001", stored.getValue("phone").value)
        // Exactly one update, for event 1001.
        assertEquals(listOf(1001L), updates)
    }

    @Test
    fun aRefusedChangeLeavesTheLocalStoreAlone() {
        val values = values()
        // A number that differs from the one the server holds.
        values.getFieldValue<ProfileField.Phone.PhoneNumber>("phone").value =
            ProfileField.Phone.PhoneNumber(ProfileField.Phone.Country("RU", 7, 0), "9990000000")

        // Any Exception is accepted here; fail() throws an AssertionError, which is not an
        // Exception, so it escapes the catch.
        try {
            model().saveChanges(values).blockingAwait()
            fail("a read-only phone was changed")
        } catch (expected: Exception) {
        }
        // A refused save leaves no local text values for 9001.
        assertEquals(emptyList<Any>(), GlobalContext.get().koin.get<ProfileRepository>().fetchTextValues(9001).subscribeOn(Schedulers.io()).blockingGet())
        assertEquals(emptyList<Long>(), updates)
    }
}
