package com.allenex.syrefen.meetings

import androidx.room.Room
import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeesMeetingsInteractor
import com.allenex.syrefen.meetings.data.Meeting.Status
import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.Session
import stubs.server.StubServer
import stubs.server.iso

/** Meetings asked for, confirmed and cancelled on the server, as each side's stored meetings show them. */
@RunWith(RobolectricTestRunner::class)
class MeetingsTest {
    private val server = StubServer.start()
    private val config = ClientConfig("https://api.example/", null)
    private val koin = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/")); modules(apiModule) }.koin
    private val api = koin.get<ApiFacade>().meetingsApi
    private val e = 1001L

    private class Side(val profileId: Long) {
        val token = "token-$profileId"
        val repository = MeetingRepository(Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MeetingsDatabase::class.java)
            .allowMainThreadQueries().build().getMeetingDao())
    }

    private val me = Side(21).also { server.store.sessions[it.token] = Session(e, 21) }
    private val other = Side(22).also { server.store.sessions[it.token] = Session(e, 22) }

    @After
    fun tearDown() = stopKoin()

    /** What the update does: the profile's meetings from the server replace the stored ones. */
    private fun Side.update(): Map<Long, Status> {
        config.token = token
        val meetings = MeetingMapper.toMeetingsById(api.getMeetings(profileId, token).blockingGet(), profileId, e)
        repository.deleteMeetings(meetings.keys, e).andThen(repository.saveMeetings(meetings.values)).blockingAwait()
        return repository.getMeetings(e).blockingFirst().associate { it.attendeeId to it.status }
    }

    @Test
    fun meetingIsRequestedConfirmedAndCancelled() {
        config.token = me.token
        val slot = koin.get<MobileApi>().suggestMeetingTime(21, 22, null).blockingGet()
        val (start, end) = listOf(slot.startDate!!, slot.endDate!!).map { iso(it.time) }
        val asked = api.createMeeting(MeetingCreateRequest(22, start, end, slot.placeId, "Coffee?")).blockingGet().meeting!!
        assertEquals(mapOf(22L to Status.WAIT_CONFIRMATION), me.update())
        assertEquals(mapOf(21L to Status.NEED_CONFIRMATION), other.update())
        assertEquals(1, other.repository.getMeetingCount(e).blockingFirst())
        assertEquals(listOf(AttendeeField(21, Status.NEED_CONFIRMATION)), AttendeesMeetingsInteractor(other.repository).getFields(22).blockingGet())

        // The invited attendee asks back for the same time: the meeting is confirmed on both sides.
        config.token = other.token
        api.createMeeting(MeetingCreateRequest(21, start, end, null, null)).blockingGet()
        assertEquals(mapOf(21L to Status.CONFIRMED), other.update())
        assertEquals(0, other.repository.getMeetingCount(e).blockingFirst())
        assertEquals(mapOf(22L to Status.CONFIRMED), me.update())

        config.token = me.token
        api.cancelMeeting(asked.id).blockingGet()
        assertEquals(mapOf(22L to Status.CANCELED), me.update())
        assertEquals(mapOf(21L to Status.CANCELED), other.update())
    }
}
