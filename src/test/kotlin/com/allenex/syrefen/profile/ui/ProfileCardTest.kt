/*
 * Robolectric test of the profile card for a signed-in attendee. setUp saves a profile and three
 * text values for event 1001 in a real database. It registers that repository in Koin, along with
 * a privacy-policy repository, the real QR service and a proxy AuthTokensRepository whose
 * observeCredentials returns the test's PublishSubject. The test builds the card, waits until the
 * QR image and the company text are on screen, and checks the shown fields. It then pushes
 * credentials through the subject to drive the card's close on sign-out, which the proxy navigator
 * records in calls.
 */
package com.allenex.syrefen.profile.ui

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allenex.syrefen.auth.data.AuthTokensRepository
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.data.DefaultProfilesRepository
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.profile.data.ProfilesDatabase
import com.allenex.syrefen.profile.ui.card.ProfileCardNavigator
import com.allenex.syrefen.profile.ui.card.ProfileCardViewFactory
import com.allenex.syrefen.services.qr.QrCodeService
import com.allenex.syrefen.services.qr.QrCodeServiceImpl
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileCardTest {

    private val context = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    /**
     * A PublishSubject hands only later items to its subscribers, so the card must already be
     * subscribed when the test calls onNext.
     */
    private val credentials = PublishSubject.create<Credentials>()
    private lateinit var db: ProfilesDatabase

    @Before
    fun setUp() {
        db = ProfilesDatabase.create(context, "card-test-profiles")
        val profiles = DefaultProfilesRepository(db.getProfilesDao(), db.getProfileValuesDao())
        startKoin {
            modules(module {
                single<ProfileRepository> { profiles }
                single { PrivacyPolicyRepository(context) }
                single<QrCodeService> { QrCodeServiceImpl() }
                // Answers observeCredentials with the same subject whatever event id is passed.
                // Any other method of the repository throws.
                single<AuthTokensRepository> { answering("observeCredentials" to { _ -> credentials }) }
            })
        }
        // andThen saves the text values only after the profile itself is stored. blockingAwait
        // finishes both before the test starts.
        profiles.saveProfile(ProfileEntity(11, 11, 1001, groups = listOf(1)))
            .andThen(profiles.saveTextValues(11, listOf(
                ProfileTextValue(11, "firstName", "firstName", "Anna", false),
                ProfileTextValue(11, "lastName", "lastName", "Orlova", false),
                ProfileTextValue(11, "company", "company", "Northwind", false)
            )))
            .subscribeOn(Schedulers.io()).blockingAwait()
    }

    @After
    fun tearDown() {
        stopKoin()
        db.close()
    }

    @Test
    fun theCardShowsTheSignedInAttendeeAndClosesOnSignOut() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.Theme_Syrefen_Material)
        val router = answering<ProfileCardNavigator>("closeToMenu" to { _ -> calls += "menu"; Unit })
        val view = ProfileCardViewFactory().create(activity, 1001, NavigationPresenter(activity, Observable.never()), router)
        activity.setContentView(view)
        // The views are set on the main looper, which the test thread runs here.
        val qr = view.findViewById<ImageView>(ProfileIds.profileCardQr)
        val company = view.findViewById<TextView>(ProfileIds.profileCardCompany)
        // Up to 100 rounds of 20 ms. The loop waits for both the QR drawable and the company text,
        // so both loads have reached the views before the assertions run.
        for (i in 1..100) {
            ShadowLooper.idleMainLooper()
            if (qr.drawable != null && company.text.isNotEmpty()) break
            Thread.sleep(20)
        }

        // The name is the firstName and lastName values joined by a single space.
        assertEquals("Anna Orlova", view.findViewById<TextView>(ProfileIds.profileCardName).text.toString())
        assertEquals("Northwind", view.findViewById<TextView>(ProfileIds.profileCardCompany).text.toString())
        // No position value was saved, so the position view is hidden rather than left empty.
        assertEquals(View.GONE, view.findViewById<TextView>(ProfileIds.profileCardPosition).visibility)
        assertNotNull(qr.drawable)

        // The first item carries profile 11 and a token. The second, with id -1 and an empty
        // token, is the one the card must treat as signed out, since only one "menu" is expected
        // after both.
        credentials.onNext(Credentials(11, "token"))
        credentials.onNext(Credentials(-1, ""))
        // Runs the main-looper work that the close is posted to before calls is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("menu"), calls)
    }
}
