/*
 * Builds the database write tasks that replace one event's stored schedule data, for the request's
 * content locale, with a freshly loaded schedule. Each section maps part of the schedule inside
 * Single.fromCallable, so the mapping runs on subscription. It then chains a delete and an insert
 * with Completable.concatArray, so the insert starts only after the delete completes. Entity
 * tables keep rows whose server ids appear in the new data. Example: stored ids {1, 2, 3} and new
 * ids {2, 4} delete 1 and 3, then insert 2 and 4. Relation tables are wiped for the event and
 * refilled. An empty read produces no tasks, so stored data stays as it is.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.dbmapping.asDbEntities
import com.allenex.syrefen.dbmapping.toGroupRelationsDbEntities
import com.allenex.syrefen.dbmapping.toLocationRelationsDbEntities
import com.allenex.syrefen.mapping.db.SessionMapper
import com.allenex.syrefen.maps.data.LocationsData
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ScheduleRead
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

internal fun createScheduleTasks(request: UpdateRequest,
                        data: ScheduleRead.Data,
                        sessionsRepository: SessionsRepository,
                        advertisementsRepository: ScheduleStore,
                        locationsRepository: LocationsData): List<Completable> =
        when (data) {
            is ScheduleRead.Data.ScheduleLoaded -> {
                // Collects one Completable per section below, ten in all, in the order the
                // sections appear.
                val tasks = mutableListOf<Completable>()
                // Shadows the `data` parameter, so from here on `data` means the loaded schedule,
                // not the ScheduleRead.Data wrapper.
                val data = data.schedule

                /* Locations */
                tasks += Single.fromCallable(Callable {
                    // associateBy keeps the last entity for a repeated id. The keys decide which
                    // stored locations survive for this event and content locale, and the values are what
                    // gets inserted.
                    data.locations.asDbEntities(
                            request.eventId, request.locale).associateBy { it.serverId }
                })
                        .flatMapCompletable { locations ->
                            Completable.concatArray(locationsRepository.deleteLocationsExcept(locations.keys,
                                    request.eventId,
                                    request.locale),
                                    locationsRepository.insertLocations(locations.values))
                        }

                /* Advertisements */
                tasks += Single.fromCallable(Callable {
                    // Same pattern as locations: stored advertisements whose ids are missing from
                    // this schedule are deleted for this event and content locale.
                    data.advertisements.asDbEntities(
                            request.eventId, request.locale)
                            .associateBy { it.serverId }
                })
                        .flatMapCompletable { advertisement ->
                            Completable.concatArray(advertisementsRepository
                                    .deleteAdvertisementsExcept(advertisement.keys, request.eventId, request.locale),
                                    advertisementsRepository.insertAdvertisements(advertisement.values))
                        }

                /* Advertisements-Locations */
                tasks += Single.fromCallable(Callable {
                    // Advertisement-location links are mapped by event only. Their delete clears
                    // every link for the event, unlike the id-keyed delete of the advertisements
                    // themselves.
                    data.advertisements.toLocationRelationsDbEntities(
                            request.eventId
                    )
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(advertisementsRepository.deleteAdvertisementLocationsForEvent(request.eventId),
                                    advertisementsRepository.insertAdvertisementLocations(relations))
                        }

                /* Advertisement-Groups */
                tasks += Single.fromCallable(Callable {
                    // Advertisement-group links follow the same wholesale replace: every group
                    // link for the event is deleted before the new ones are inserted.
                    data.advertisements.toGroupRelationsDbEntities(
                            request.eventId
                    )
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(advertisementsRepository.deleteAdvertisementGroupsForEvent(request.eventId),
                                    advertisementsRepository.insertAdvertisementGroups(relations))
                        }

                /* Sessions */
                tasks += Single.fromCallable(Callable {
                    // Sessions follow the id-keyed pattern: only ids outside this schedule are
                    // deleted, scoped by event and content locale.
                    SessionMapper.asDbEntities(
                            sessions = data.sessions,
                            eventId = request.eventId,
                            locale = request.locale)
                            .associateBy { it.serverId }
                })
                        .flatMapCompletable { sessions ->
                            Completable.concatArray(sessionsRepository.deleteSessionsExcept(sessions.keys,
                                    request.eventId,
                                    request.locale),
                                    sessionsRepository.insertSessions(sessions.values))
                        }

                /* Attachments */
                tasks += Single.fromCallable(Callable {
                    // Attachments are replaced per event. Unlike their entities, the delete does
                    // not take the content locale.
                    SessionMapper
                            .toAttachmentDbEntities(
                                    data.sessions,
                                    request.eventId,
                                    request.locale)
                })
                        .flatMapCompletable { attachments ->
                            Completable.concatArray(sessionsRepository.deleteAttachmentsForEvent(request.eventId),
                                    sessionsRepository.insertAttachments(attachments))
                        }

                /* Tracks */
                tasks += Single.fromCallable(Callable {
                    // Track relations take no locale. All track rows for the event are removed and
                    // then replaced with those mapped from the new sessions.
                    SessionMapper
                            .toTrackRelationDbEntities(
                                    data.sessions,
                                    request.eventId)
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(sessionsRepository.deleteTracksForEvent(request.eventId),
                                    sessionsRepository.insertTracks(relations))
                        }

                /* Tags */
                tasks += Single.fromCallable(Callable {
                    // Tags get a third step, deleteOrphanTagRelations, which is scoped by both
                    // event and content locale.
                    SessionMapper
                            .toTagRelationDbEntities(
                                    data.sessions,
                                    request.eventId)
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(sessionsRepository.deleteTagRelationsForEvent(request.eventId),
                                    sessionsRepository.insertTagRelations(relations),
                                    sessionsRepository.deleteOrphanTagRelations(request.eventId,
                                            request.locale))
                        }

                /* Session-locations */
                tasks += Single.fromCallable(Callable {
                    // Session-location links are replaced for the whole event. The delete runs no
                    // matter how many relations were mapped, even none.
                    SessionMapper
                            .toLocationRelationDbEntities(data.sessions, request.eventId)
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(sessionsRepository.deleteLocationRelationsForEvent(request.eventId),
                                    sessionsRepository.insertLocationRelations(relations))
                        }

                /* Speakers */
                tasks += Single.fromCallable(Callable {
                    // These are session-speaker relations built from the sessions, replaced per
                    // event in the same delete-then-insert order.
                    SessionMapper
                            .toSpeakerRelationDbEntities(data.sessions, request.eventId)
                })
                        .flatMapCompletable { relations ->
                            Completable.concatArray(sessionsRepository.deleteSpeakersForEvent(request.eventId),
                                    sessionsRepository.insertSpeakers(relations))
                        }

                // The list holds the tasks in section order. Nothing in this function subscribes
                // to them.
                tasks
            }
            is ScheduleRead.Data.Empty -> {
                // With no schedule loaded, no task is created, so nothing stored is deleted or
                // replaced.
                emptyList<Completable>()
            }
        }
