/*
 * Keeps attendee and search tokens in event preferences, keyed by event id. When preferences lack
 * a token, it reads the secure-storage library and copies the value into preferences. A cached
 * BehaviorRelay per event carries saves and clears to observers. The first use of an event's relay
 * is seeded by a blocking read of the stored credentials.
 */
package com.allenex.syrefen.auth.data

import android.content.Context
import android.util.LongSparseArray
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.auth.data.CredentialsRepository.SearchCredentials
import com.allenex.syrefen.events.EventPreferences
import de.adorsys.android.securestoragelibrary.SecurePreferences
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Action
import java.util.Locale
import java.util.concurrent.Callable

class SecureCredentialsRepository(private val context: Context,
                                  private val eventPreferences: EventPreferences) : CredentialsRepository {

    /**
     * Relays are created lazily per event id and never removed, so each event keeps one relay for
     * the object's lifetime.
     */
    private val credentialsRelays = LongSparseArray<Relay<Credentials>>()

    /**
     * Synchronized so concurrent callers cannot create two relays for one event; the blockingGet
     * runs the storage read on the caller's thread while holding the lock.
     */
    @Synchronized
    private fun getOrCreateRelay(eventId: Long): Relay<Credentials> {
        var credentialsRelay = credentialsRelays.get(eventId)

        if (credentialsRelay == null) {
            val credentials = getCurrentCredentials(eventId)
                    .blockingGet()

            // With nothing stored, the relay starts without a value, so subscribers wait until the
            // next save or clear; otherwise it replays the stored credentials.
            credentialsRelay = when (val c = credentials) {
                null -> BehaviorRelay.create<Credentials>()
                else -> BehaviorRelay.createDefault(c)
            }

            credentialsRelays.put(eventId, credentialsRelay)
        }

        return credentialsRelay
    }

    override fun observeCredentials(eventId: Long): Observable<Credentials> {
        // Event id -1 gets one credentials value with profile -1 and an empty token, then
        // completes, without touching storage.
        return if (eventId == -1L) {
            Observable.just(Credentials(-1L, ""))
        } else getOrCreateRelay(eventId)
    }

    override fun getCurrentCredentials(eventId: Long): Maybe<Credentials> {
        // A missing profile reads as the -1 default, takeIf turns it into null and fromCallable
        // then completes empty, so no token lookup happens.
        return Maybe.fromCallable(Callable {
            eventPreferences
                    .getLong(eventId, PROFILE_KEY, -1L)
                    .takeIf { it != -1L }
        }).flatMap {
            fetchAttendeeCredentials(eventId, it)
        }
    }

    override fun saveCredentials(eventId: Long, credentials: Credentials): Completable {
        return Completable.fromAction(Action {
            eventPreferences.setLong(eventId, PROFILE_KEY, credentials.profileId)


            // Locale.US keeps the digits ASCII; profile 42 gives "auth.token.attendee-42".
            val tokenKey = String.format(Locale.US, ATTENDEE_TOKEN_KEY, credentials.profileId)
            eventPreferences.putString(eventId, tokenKey, credentials.token)

            getOrCreateRelay(eventId).accept(credentials)
        })
    }

    override fun clearCredentials(eventId: Long): Completable {
        return Completable
                .fromAction(Action {
                    // Only the profile key is removed; the token stays under its profile-specific
                    // key. Observers receive profile -1 with an empty token.
                    eventPreferences.removeValue(eventId, PROFILE_KEY)
                    getOrCreateRelay(eventId).accept(Credentials(-1L, ""))
                })
    }

    /**
     * True only when a profile is stored and its token is non-empty, because
     * fetchAttendeeCredentials filters out empty tokens.
     */
    override fun hasCredentials(eventId: Long): Single<Boolean> {
        return getCurrentCredentials(eventId)
                .isEmpty
                .map { !it }
    }

    override fun fetchAttendeeCredentials(eventId: Long, profileId: Long): Maybe<Credentials> {
        return Maybe
                .fromCallable(Callable {
                    // A null result completes empty, which triggers the secure-storage fallback
                    // below.
                    eventPreferences.getString(eventId,
                            String.format(Locale.US, ATTENDEE_TOKEN_KEY, profileId), null)
                })
                .switchIfEmpty(
                        // Falls back to the secure storage and copies the token into the preferences
                        Maybe.fromCallable(Callable {
                            // Event 7 with profile 42 gives "auth.token.event-7.attendee-42".
                            // Errors from secure storage become an empty result through
                            // onErrorComplete.
                            val key = String.format(Locale.US, EVENT_ATTENDEE_PROFILE_TOKEN_KEY, eventId, profileId)
                            SecurePreferences.getStringValue(context, key, null)
                                    .also {
                                        val attendeeKey = String.format(Locale.US, ATTENDEE_TOKEN_KEY, profileId)
                                        // The value is written back to preferences, so the next
                                        // lookup is served there.
                                        eventPreferences.putString(eventId, attendeeKey, it)
                                    }
                        })
                                .onErrorComplete()
                )
                .filter {
                    // An empty stored token counts as absent, the same as a missing one.
                    it.isNotEmpty()
                }
                .map {
                    Credentials(profileId, it)
                }
    }

    override fun fetchSearchCredentials(eventId: Long): Maybe<SearchCredentials> {
        return Maybe
                .fromCallable(Callable { eventPreferences.getString(eventId, SEARCH_TOKEN_KEY, null) })
                .switchIfEmpty(
                        // Falls back to the secure storage and copies the token into the preferences
                        Maybe.fromCallable(Callable {
                            // The secure-storage key carries the event id, while the preferences
                            // key is the same for every event and is scoped by the eventId
                            // argument.
                            String.format(Locale.US, EVENT_SEARCH_TOKEN_KEY, eventId)
                                    .let { key -> SecurePreferences.getStringValue(context, key, null) }
                                    .also { eventPreferences.putString(eventId, SEARCH_TOKEN_KEY, it) }
                        })
                                .onErrorComplete()
                )
                .filter {
                    it.isNotEmpty()
                }
                .map {
                    SearchCredentials(it)
                }
    }

    override fun saveSearchCredentials(eventId: Long, credentials: SearchCredentials): Completable {
        return Completable.fromAction(Action {
            // Saving writes only to preferences; secure storage is read only as a fallback and is
            // cleared in clearSearchCredentials.
            eventPreferences.putString(eventId, SEARCH_TOKEN_KEY, credentials.token)
        })
    }

    override fun clearSearchCredentials(eventId: Long): Completable {
        // Preferences are cleared first. If that step fails, the secure-storage removal is
        // skipped, and onErrorComplete makes the whole Completable succeed anyway.
        return Completable.fromAction(Action { eventPreferences.removeValue(eventId, SEARCH_TOKEN_KEY) })
                .andThen(Completable.fromAction(Action {
                    String.format(Locale.US, EVENT_SEARCH_TOKEN_KEY, eventId)
                            .let {
                                SecurePreferences.removeValue(context, it)
                            }
                }))
                .onErrorComplete()
    }

    companion object {

        /**
         * The %s placeholders are filled with ids through String.format.
         */
        private const val PROFILE_KEY = "auth.profile"
        private const val SEARCH_TOKEN_KEY = "auth.token.search"
        private const val EVENT_SEARCH_TOKEN_KEY = "auth.token.search.event-%s"
        private const val ATTENDEE_TOKEN_KEY = "auth.token.attendee-%s"
        private const val EVENT_ATTENDEE_PROFILE_TOKEN_KEY = "auth.token.event-%s.attendee-%s"
    }
}
