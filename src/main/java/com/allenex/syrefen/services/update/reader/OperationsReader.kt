/*
 * Builds the read operations an update request needs and runs them together. createOperations maps
 * each component in the request's settings to a list of operations and adds three operations that
 * every request gets. It then turns the result into an ordered set. read subscribes to all of them
 * at once through Single.zip and wraps their results, together with the request, in a ReadParams.
 * The private create functions pass the request plus the matching API or repository to a
 * constructor, so each call makes a new operation. If any operation fails, the whole read fails.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.content.entities.AttendeesComponent
import com.allenex.syrefen.api.content.entities.EventComponent
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.content.entities.MeetingsComponent
import com.allenex.syrefen.api.content.entities.ScheduleComponent
import com.allenex.syrefen.api.content.entities.SpeakersComponent
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single

/**
 * A read operations creator.
 */
class OperationsReader(
    private val api: ApiFacade,
    private val tokens: CredentialsRepository,
    private val eventTokens: EventRepository,
    private val profiles: ProfileRepository,
    private val contentInfo: ContentInfo,
    private val attendees: AttendeesDao
) {

    /**
     * Attendees, speakers and schedule components all call this, so each of those components in a
     * request adds its own attendees operation.
     */
    private fun createAttendeesOperation(request: UpdateRequest) =
        ReadAttendeesOperation(request, api.attendeesApi, attendees)

    private fun createOperations(request: UpdateRequest): Set<ReadOperation<*>> {
        // A null entry, or any component type not matched below, falls to the else branch and adds
        // no operations.
        val componentsSource: List<EventComponent?> = request.settings.components

        // A mapped operations for each component.
        val componentsOperations: List<List<ReadOperation<*>>> = componentsSource.map { component ->
            when (component) {
                is AttendeesComponent -> listOf(createAttendeesOperation(request))
                is SpeakersComponent -> listOf(createAttendeesOperation(request))
                is ScheduleComponent -> listOf(
                    createAttendeesOperation(request),
                    // Tags are written before the schedule, whose tag links drop those to unknown tags.
                    createEventOperation(request),
                    createScheduleOperation(request),
                    createMapInfoOperation(request)
                )
                is MeetingsComponent -> listOf(createMeetingsOperation(request))
                is MapComponent -> listOf(
                    createMapInfoOperation(request),
                    createMapsOperation(request),
                    createMapOperation(request)
                )
                else -> listOf()
            }
        }

        // Flatten operations and join them with common operations.
        val commonOperations: List<ReadOperation<*>> = listOf(
            createSpeakersOperation(request),
            createStringsOperation(request),
            createProfileOperation(request)
        )

        // Component operations come first and the common ones after. toSet keeps that order, and
        // read receives its results in the same order.
        return (componentsOperations.flatten() + commonOperations).toSet()
    }

    // Operations creators.
    private fun createStringsOperation(request: UpdateRequest) =
        ReadStringsOperation(request, contentInfo, api.eventsApi)

    private fun createMapOperation(request: UpdateRequest) =
        ReadMapOperation(request, contentInfo, api.mapsApi)

    private fun createMapInfoOperation(request: UpdateRequest) =
        ReadMapInfoOperation(request, contentInfo, api.mapsApi)

    private fun createMapsOperation(request: UpdateRequest) =
        IndoorMapsRead(request, contentInfo, api.mapsApi)

    private fun createMeetingsOperation(request: UpdateRequest) =
        MeetingsRead(request, tokens, profiles, api.meetingsApi)

    private fun createSpeakersOperation(request: UpdateRequest) =
        ProfileRead(request, tokens, eventTokens, api.userApi)

    private fun createScheduleOperation(request: UpdateRequest) =
        ScheduleRead(request, contentInfo, api.eventsApi)

    private fun createEventOperation(request: UpdateRequest) =
        TagsRead(request, contentInfo, api.tagsApi)

    private fun createProfileOperation(request: UpdateRequest) =
        ProfileFieldsRead(request, contentInfo, api.profileApi)

    /**
     * Creates and executes read operations for the specified content update at the given event.
     * @param request The content update.
     * @return The observable of the operations data.
     */
    fun read(request: UpdateRequest): Single<ReadParams> {
        // createOperations runs when read is called, not when the Single is subscribed, so every
        // subscription reuses the same operation objects.
        return Single.just(createOperations(request)).flatMap { operations ->
            if (operations.isNotEmpty()) {
                // Single.zip subscribes to every operation and waits for all of them. It hands
                // back their values as an array in set order. The first error cancels the others
                // and fails the read. Each value is cast to ReadOperation.Data for ReadParams.
                Single.zip(operations) { it.map { result -> result as ReadOperation.Data } }
                    .map { ReadParams(request, it) }
            } else {
                // In RxJava 2, Single.zip over no sources signals an error rather than an empty
                // result. The empty case therefore builds ReadParams with an empty list directly.
                Single.just(ReadParams(request, listOf()))
            }
        }
    }
}
