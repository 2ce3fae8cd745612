/*
 * Turns the results of an event update read into store writes. write() builds one Completable per
 * write step from the typed read results and hands the whole list to the CoreDatabase transaction
 * helper. It saves the event settings only after that completes. Each result type goes to a
 * top-level task builder together with the repositories it needs, so this class mainly holds those
 * dependencies and fixes the order of the list.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.transaction
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.maps.data.LocationsData
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.profile.data.ProfileFieldDao
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.services.update.reader.IndoorMapsRead
import com.allenex.syrefen.services.update.reader.MeetingsRead
import com.allenex.syrefen.services.update.reader.ProfileFieldsRead
import com.allenex.syrefen.services.update.reader.ProfileRead
import com.allenex.syrefen.services.update.reader.ReadAttendeesOperation
import com.allenex.syrefen.services.update.reader.ReadMapInfoOperation
import com.allenex.syrefen.services.update.reader.ReadMapOperation
import com.allenex.syrefen.services.update.reader.ReadParams
import com.allenex.syrefen.services.update.reader.ReadStringsOperation
import com.allenex.syrefen.services.update.reader.ScheduleRead
import com.allenex.syrefen.services.update.reader.TagsRead
import io.reactivex.Completable

/**
 * The constructor dependencies are only passed on to the task builders. mapsRepository is shared
 * by the three map builders, and attendeesRepository by the three attendee builders.
 */
internal class EventDataWriter(
        private val sqlDelight: CoreDatabase,
        private val authService: AuthService,
        private val tokensRepository: CredentialsRepository,
        private val attendeesRepository: AttendeesDao,
        private val sessionsRepository: SessionsRepository,
        private val advertisementsRepository: ScheduleStore,
        private val locationsRepository: LocationsData,
        private val tagsRepository: ScheduleTags,
        private val meetingsRepository: MeetingRepository,
        private val mapsRepository: MapRepository,
        private val settingsRepository: EventSettingsRepository,
        private val stringsRepository: EventStringsRepository,
        private val contentInfoRepository: ContentInfo,
        private val profilesRepository: ProfileRepository,
        private val profileSettingsRepository: ProfileFieldDao
) {

    private fun writeAttendeeDetails(data: ReadParams): Completable =
            eventContentUpdate(data.request, contentInfoRepository)

    private fun writeAttendeeRelations(data: ReadParams): Completable =
            contentInfoUpdate(data.request, contentInfoRepository)

    private fun writeEventSettings(data: ReadParams): Completable =
            saveEventSettings(data.request, settingsRepository)

    /**
     * andThen subscribes to the settings save only after the transaction Completable completes. If
     * the transaction fails, the error is passed on and the settings are not saved. The settings
     * write is not part of the list given to transaction.
     */
    fun write(data: ReadParams): Completable =
            sqlDelight.transaction(buildWriteOperations(data)).andThen(writeEventSettings(data))

    /**
     * Builds the list in a fixed order: the per-result tasks in the order of data.data, then the
     * two content-info updates, then the latest-date writes for attendee results. For example,
     * data [attendees A, schedule S] yields sync(A), refresh(A), schedule(S), eventContentUpdate,
     * contentInfoUpdate, storeLatestDate(A).
     */
    private fun buildWriteOperations(data: ReadParams): List<Completable> {
        val gatherers = data.data.map {
            // Any result type not listed here adds no tasks. An empty data list therefore still
            // yields the two content-info updates.
            when (it) {
                is ReadAttendeesOperation.Data -> writeAttendees(it) + writeAttendeeRefreshes(it)
                is ProfileRead.Data -> writeAccountOperations(data, it)
                is ScheduleRead.Data -> writeScheduleOperations(data, it)
                is ReadMapOperation.Data -> writeMapOperations(data, it)
                is ReadMapInfoOperation.Data -> writeMapInfoOperations(data, it)
                is IndoorMapsRead.Data -> writeIndoorMapOperations(data, it)
                is MeetingsRead.Data -> writeMeetingOperations(data, it)
                is TagsRead.TagUpdateData -> writeTagOperations(data, it)
                is ProfileFieldsRead.Data -> writeProfileFieldOperations(data, it)
                is ReadStringsOperation.Data -> writeStringOperations(data, it)
                else -> emptyList()
            }
        }

        // The two content-info updates are appended once per call, whatever data was read.
        val syncTasks = gatherers.flatten() + listOf(writeAttendeeDetails(data), writeAttendeeRelations(data))

        // This second pass places the attendee date writes after every other write in the list.
        val attendeesDates = data.data.map {
            when (it) {
                is ReadAttendeesOperation.Data -> writeAttendeeDates(it)
                else -> emptyList()
            }
        }

        return syncTasks + attendeesDates.flatten()
    }

    /**
     * For the same attendee result, the sync tasks come before the refresh tasks, and both use the
     * same attendees repository.
     */
    private fun writeAttendees(data: ReadAttendeesOperation.Data): List<Completable> =
            syncAttendees(data, attendeesRepository)

    private fun writeAttendeeDates(data: ReadAttendeesOperation.Data): List<Completable> =
            storeLatestDate(data, attendeesRepository)

    private fun writeAttendeeRefreshes(data: ReadAttendeesOperation.Data): List<Completable> =
            refreshAttendees(data, attendeesRepository)

    /**
     * Account updates get the auth service and credentials repository as well as the profile
     * repository.
     */
    private fun writeAccountOperations(
            data: ReadParams,
            operation: ProfileRead.Data
    ): List<Completable> = createUpdateTasks(
            data.request,
            operation,
            authService,
            profilesRepository,
            tokensRepository
    )

    /**
     * Schedule tasks receive the sessions repository, the ScheduleStore held as
     * advertisementsRepository, and the locations data.
     */
    private fun writeScheduleOperations(
            data: ReadParams,
            operation: ScheduleRead.Data
    ): List<Completable> = createScheduleTasks(
            data.request,
            operation,
            sessionsRepository,
            advertisementsRepository,
            locationsRepository
    )

    /**
     * ReadMapOperation, ReadMapInfoOperation and IndoorMapsRead results go to mapUpdates,
     * indoorMapUpdates and placeUpdates respectively, all with the same maps repository.
     */
    private fun writeMapOperations(
            data: ReadParams,
            operation: ReadMapOperation.Data
    ): List<Completable> =
            mapUpdates(
                    data.request,
                    operation,
                    mapsRepository
            )

    private fun writeMapInfoOperations(
            data: ReadParams,
            operation: ReadMapInfoOperation.Data
    ): List<Completable> =
            indoorMapUpdates(
                    data.request,
                    operation,
                    mapsRepository
            )

    private fun writeIndoorMapOperations(
            data: ReadParams,
            operation: IndoorMapsRead.Data
    ): List<Completable> =
            placeUpdates(
                    data.request,
                    operation,
                    mapsRepository
            )

    private fun writeMeetingOperations(
            data: ReadParams,
            operation: MeetingsRead.Data
    ): List<Completable> =
            meetingUpdates(
                    data.request,
                    operation,
                    meetingsRepository
            )

    /**
     * Tag results are matched as TagsRead.TagUpdateData rather than a Data class, and only these
     * reach createTagTasks.
     */
    private fun writeTagOperations(
            data: ReadParams,
            operation: TagsRead.TagUpdateData
    ): List<Completable> = createTagTasks(
            data.request,
            operation,
            tagsRepository
    )

    private fun writeProfileFieldOperations(
            data: ReadParams,
            operation: ProfileFieldsRead.Data
    ): List<Completable> = profileUpdates(
            data.request,
            operation,
            profileSettingsRepository
    )

    /**
     * String results go through optionalUpdates with the strings repository. Like the other
     * builders, it receives the original request as well as the read result.
     */
    private fun writeStringOperations(
            data: ReadParams,
            operation: ReadStringsOperation.Data
    ): List<Completable> = optionalUpdates(
            data.request,
            operation,
            stringsRepository
    )

}
