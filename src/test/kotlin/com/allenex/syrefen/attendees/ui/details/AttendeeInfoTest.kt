/*
 * Tests the info model, presenter and screen for attendee 7 of event `e`, a speaker, against
 * fakes. init sets Picasso and starts Koin with the analytics and attendees modules plus an
 * overriding module. Its fake AttendeesDao answers only for event `e` and attendee 7, and its fake
 * ProfileSettingsRepository supplies two field groups. model() makes and loads a model whose item
 * and contact flows the tests read. Other tests drive a presenter with a fake router and view that
 * record calls, or open the real screen through AttendeeKey and wait on the main looper until its
 * list is filled.
 */
package com.allenex.syrefen.attendees.ui.details

import com.allenex.syrefen.all
import com.allenex.syrefen.attendees.data.Attendee2
import com.allenex.syrefen.attendees.data.AttendeeDetails
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeeTextField
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.details.info.AttendeeContactData
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoModel
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoPresenter
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoRouter
import com.allenex.syrefen.attendees.ui.details.info.AttendeeInfoViewContract
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeHeaderItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.ContactFieldItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.GroupHeaderItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.LinkFieldItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.SessionItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.TextFieldItem
import com.allenex.syrefen.db.sqldelight.AttendeeDetailField.AttendeeDetailsFieldRow
import com.allenex.syrefen.db.sqldelight.AttendeeHeaderRow
import com.allenex.syrefen.db.sqldelight.AttendeeRole as DbRole
import io.reactivex.Observable
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.fake
import com.allenex.syrefen.idleUntil
import com.allenex.syrefen.setPicasso
import com.squareup.picasso.Picasso
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.ui.common.adapter.space.SpaceItem
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.minyushov.adapter.AdapterItem
import com.syrefen.device.DeviceIdProvider
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.ui.sessions.SessionKey
import flow.flowContext
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.common.widget.Toolbar
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

/** An attendee's info: their sessions, then their filled fields by group; the contact data; what a field click offers. */
@RunWith(RobolectricTestRunner::class)
class AttendeeInfoTest {
    private val e = 1001L

    /**
     * Four text fields: the phone as raw digits, twitter as a full URL, and city with an empty
     * value; there is one session at Date(0).
     */
    private val details = AttendeeDetails(
        Attendee2("7-en", 7, e, "en", "Ann", "Lee", "Acme", "CTO", null, null, null, AttendeeRole.SPEAKER, true, false),
        listOf(AttendeeTextField("company", "company", "Acme"), AttendeeTextField("phone", "phone", "+74951234567"),
            AttendeeTextField("tw", "twitter", "https://www.twitter.com/ann"), AttendeeTextField("city", "city", "")),
        false,
        listOf(AttendeeDetails.Session2(5, "Keynote", Date(0), "Hall A", emptyList()))
    )

    init {
        // Picasso is set before Koin starts, and tearDown clears it again.
        setPicasso(Picasso.Builder(RuntimeEnvironment.getApplication()).build())
        startKoin {
            // override = true lets these singles replace the ones the attendees module defines.
            modules(listOf(analyticsModule, attendeesModule, module(override = true) {
                single { fake<AttendeesDao> { name, args ->
                    when {
                        // args[0] is the event and args[1] the attendee id; a call for anyone
                        // else, or any other method, fails with the method's name.
                        args[0] != e || args[1] != 7L -> error(name)
                        name == "observeAttendee" -> flowOf(details)
                        name == "getAttendeeRow" -> Observable.just(AttendeeHeaderRow.Impl("Ann", "Lee", "ann.png", "ann-large.png", true, DbRole.SPEAKER))
                        else -> error(name)
                    }
                } }
                single { fake<ProfileSettingsRepository> { name, _ ->
                    when (name) {
                        "observeFieldGroups" -> flowOf(listOf(ProfileFieldGroupEntity.Row("g0", "Empty", null), ProfileFieldGroupEntity.Row("g1", "Contacts", "info")))
                        "observeFields" -> flowOf(listOf(
                            AttendeeDetailsFieldRow("city", "g0", "city", "City"),
                            AttendeeDetailsFieldRow("company", "g1", "company", "Company"),
                            AttendeeDetailsFieldRow("phone", "g1", "phone", "Phone"),
                            AttendeeDetailsFieldRow("tw", "g1", "twitter", "Twitter")))
                        else -> error(name)
                    }
                } }
                single { DeviceIdProvider { "dev" } }
            }))
        }
    }

    @After
    fun tearDown() { stopKoin(); setPicasso(null) }

    /**
     * load() is called before any flow is read.
     */
    private fun model() = AttendeeInfoModel(RuntimeEnvironment.getApplication(), e, 7, AttendeeRole.SPEAKER).apply { load() }

    @Test
    fun showsSessionsThenFilledFieldsByGroup() {
        val items = runBlocking { model().getItems().first() }

        // The header comes from getAttendeeRow, with both the small and the large photo.
        assertEquals(AttendeeHeaderItem("Ann", "Lee", "ann.png", "ann-large.png"), items[0])
        val session = items[1] as SessionItem
        assertEquals(listOf(e, 5L, "Keynote"), listOf(session.eventId, session.scheduleId, session.title))
        // Only the date at the start and the place at the end are checked; the time between them
        // is not pinned.
        assertTrue(session.subtitle, session.subtitle.startsWith("1 January, ") && session.subtitle.endsWith(", Hall A"))
        // g0 is left out because its only field, city, is empty. The phone is formatted for
        // display, the twitter link is shown without scheme or "www", and spaces of two sizes
        // surround the group.
        assertEquals(listOf<AdapterItem>(
            SpaceItem(R.dimen.space_10),
            GroupHeaderItem("g1", "Contacts", R.drawable.icon_info_32),
            TextFieldItem("company", "company", "Company", "Acme"),
            ContactFieldItem("phone", "phone", "Phone", "+7 495 123-45-67"),
            LinkFieldItem("tw", "twitter", "Twitter", "twitter.com/ann", R.drawable.icon_twitter_filled_16),
            SpaceItem(R.dimen.space_20)
        ), items.drop(2))

        // The contact data keeps the raw phone, has no email, and takes the company and the
        // position from the attendee.
        assertEquals(AttendeeContactData("Ann", "Lee", "+74951234567", null, "Acme", "CTO"), runBlocking { model().getContactData().first() })
    }

    @Test
    fun fieldClicksOpenLinksAndOfferOnlyWhatThePhoneCanDo() {
        val opened = mutableListOf<String>()
        val sheets = mutableListOf<DialogFactory.ImageSource>()
        // The router records opened links and says the device can neither call, send SMS nor send
        // email; any other call fails.
        val router = fake<AttendeeInfoRouter> { name, args ->
            when (name) {
                "openLink" -> opened.add(args[0] as String).let { Unit }
                "canCall", "canSendSms", "canSendEmail" -> false
                else -> error(name)
            }
        }
        // Only showSheet is recorded; every other view call is ignored.
        val view = fake<AttendeeInfoViewContract> { name, args -> if (name == "showSheet") sheets.add(args[0] as DialogFactory.ImageSource).let { Unit } else Unit }
        val presenter = AttendeeInfoPresenter(model(), router)
        presenter.bind(view)

        presenter.onFieldClicked("twitter", "twitter.com/ann")
        presenter.onFieldClicked("phone", "+7 495 123-45-67")
        presenter.onFieldClicked("city", "Paris")

        // Of the three clicks only twitter opens a link, and exactly one sheet is shown across the
        // other two.
        assertEquals(listOf("twitter.com/ann"), opened)
        assertEquals(1, sheets.size)
        presenter.unbind()
    }

    @Test
    fun theInfoListFillsAgainEachTimeTheViewAppears() {
        val shown = mutableListOf<Int>()
        // Records the size of each list passed to showItems.
        val view = fake<AttendeeInfoViewContract> { name, args -> if (name == "showItems") shown.add((args[0] as List<*>).size).let { Unit } else Unit }
        val presenter = AttendeeInfoPresenter(model(), fake())
        // Each round binds, waits until that bind has delivered a new list, then unbinds, so the
        // second bind must fill the list again.
        repeat(2) { time ->
            presenter.bind(view)
            idleUntil(200, 10) { shown.size > time }
            presenter.unbind()
        }
        // 8 items each time: the header, the session, and the six items of the contacts group.
        assertEquals(listOf(8, 8), shown)
    }

    /** The attendee's screen as their key makes it, once its info list is filled. */
    private fun openAttendee(moved: MutableList<Any> = mutableListOf()): Pair<View, RecyclerView> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = AttendeeKey(e, 7, "Ann Lee", AttendeeRole.SPEAKER)
            .createView(flowContext(ContextThemeWrapper(activity, R.style.AppTheme), listOf("attendee"), moved::add))
        activity.setContentView(view)

        // Finds the first RecyclerView anywhere in the screen's view tree.
        fun View.find() = all().filterIsInstance<RecyclerView>().firstOrNull()
        // Up to 200 rounds; each round idles the main looper, then sleeps 10 ms unless the list
        // already has items.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((view.find()?.adapter?.itemCount ?: 0) > 0) return@repeat
            Thread.sleep(10)
        }
        // Fails here if no RecyclerView was found.
        return view to view.find()!!
    }

    @Test
    fun theAttendeeKeyOpensTheirInfoUnderTheirName() {
        val (view, list) = openAttendee()
        // The screen shows the same 8 items as the model.
        assertEquals(8, list.adapter!!.itemCount)
        // The toolbar is titled with the name passed in the key.
        assertEquals("Ann Lee", view.findViewById<Toolbar>(R.id.pager_view_toolbar).title)
    }

    @Test
    fun tappingASessionOpensItsSessionKey() {
        val moved = mutableListOf<Any>()
        val (_, list) = openAttendee(moved)

        // Position 1 is the session, right after the header.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The session row navigates to its SessionKey with the event, the schedule id and the
        // title.
        assertEquals(listOf<Any>(SessionKey(e, 5, "Keynote")), moved)
    }
}
