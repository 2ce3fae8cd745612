/*
 * Keeps one chat session bound to the latest event and profile. A new event or profile ID signs
 * out; then, if the ID is not -1 and the profile has a chat password, it signs in and refreshes
 * rooms and users on a timer. switchMap at each level drops the previous inner stream, so an older
 * event's or profile's refresh loop stops when a newer one arrives.
 */
package com.allenex.syrefen.chats.service

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatUser
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps the signed-in profile's chat rooms and their users up to date while an event is open:
 * signs in to the chat server with the profile's chat password and refreshes the rooms now and
 * then.
 */
class ChatService(
    private val events: EventsManager,
    private val profiles: ProfileRepository,
    private val attendees: AttendeesDao,
    private val repository: ChatRepository
) {

    private var disposable: Disposable? = null

    fun start() {
        // Without this, a second start would run two chains that sign in and refresh at the same
        // time.
        disposable?.dispose()
        disposable = events.observeEvent()
            .switchMap { event ->
                profiles.getProfileId(event.id)
                    .distinctUntilChanged()
                    .switchMap { profileId ->
                        profiles.findProfile(event.id)
                            .filter { profileId != -1L && !it.chatPassword.isNullOrEmpty() }
                            .toObservable()
                            .switchMap { profile ->
                                repository.signIn(profileId, profile.chatPassword!!)
                                // Ticks at 0, 30, 60 seconds and so on; concatMapCompletable
                                // finishes one refresh before taking the next tick, so refreshes
                                // never overlap.
                                Observable.interval(0, REFRESH_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                                    .concatMapCompletable { refresh(event.id) }
                                    .toObservable<Unit>()
                            }
                            .doOnSubscribe { repository.signOut() }
                    }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.error("Chats", it) })
    }

    /**
     * Saves each attendee found in any room as a chat user named "first last", dropping a null
     * part. Errors are logged and swallowed, so one failed refresh does not end the interval.
     */
    private fun refresh(eventId: Long): Completable = repository.refreshRooms()
        .andThen(repository.roomUserIds())
        .flatMapCompletable { ids ->
            attendees.getAttendeesByIds(eventId, ids)
                .firstOrError()
                .flatMapCompletable { list ->
                    repository.saveUsers(list.map { ChatUser(it.attendeeId, listOfNotNull(it.firstName, it.lastName).joinToString(" "), 0) })
                }
        }
        .doOnError { Logger.error("Chats", it) }
        .onErrorComplete()

    companion object {
        private const val REFRESH_SECONDS = 30L
    }
}
