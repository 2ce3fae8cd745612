package com.allenex.syrefen.schedule.ui.details.questions

import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsLikesRequest
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsRequest
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.questions.data.Question
import com.allenex.syrefen.questions.data.QuestionItem
import com.allenex.syrefen.questions.data.QuestionLike
import com.allenex.syrefen.questions.data.QuestionRepository
import com.syrefen.device.DeviceIdProvider
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.Date

/**
 * The session's questions: listing them, asking one and liking one, as the signed-in attendee.
 *
 * @param eventId An event ID.
 * @param sessionId A session ID.
 */
internal class SessionQuestionsModel(
    private val eventId: Long,
    private val sessionId: Long
) : KoinComponent {

    private val questions by inject<QuestionRepository>()
    private val api by inject<MobileApi>()
    private val events by inject<EventRepository>()
    private val credentials by inject<CredentialsRepository>()
    private val deviceId by inject<DeviceIdProvider>()

    /** Newest first, each with its likes count and the attendee's own like. */
    fun questions(): Observable<List<QuestionItem>> =
        credentials.observeCredentials(eventId)
            .switchMap { questions.getQuestions(eventId, sessionId, it.profileId) }
            .subscribeOn(Schedulers.io())

    /** Sends the question; a blank one is refused with [IllegalArgumentException]. */
    fun ask(text: String): Completable {
        val body = text.trim()
        if (body.isEmpty()) {
            return Completable.error(IllegalArgumentException("A question must not be empty"))
        }
        return signedIn().flatMapCompletable { (token, attendeeId) ->
            api.postQuestions(token, QuestionsRequest(sessionId, body))
                .flatMapCompletable { response ->
                    val now = Date()
                    questions.insertQuestion(Question(
                        serverId = response.id.toString(), eventId = eventId, sessionId = sessionId,
                        attendeeId = attendeeId, deviceId = deviceId.id, body = body, createdAt = now,
                        updatedAt = now, moderatedAt = null, anonymous = false, accepted = false,
                        deleted = false, synced = true
                    ))
                }
        }.subscribeOn(Schedulers.io())
    }

    /** Likes the question, or takes the attendee's like back when there is one. */
    fun like(item: QuestionItem): Completable = signedIn().flatMapCompletable { (token, attendeeId) ->
        val questionId = requireNotNull(item.question.serverId).toLong()
        val likeId = item.likeId
        api.postQuestionLikes(token, QuestionsLikesRequest(questionId, likeId != null))
            .flatMapCompletable { response ->
                if (likeId != null) {
                    questions.deleteLike(likeId)
                } else {
                    questions.insertLike(QuestionLike(
                        serverId = response.id.toString(), questionId = item.question.id,
                        questionServerId = item.question.serverId, eventId = eventId, sessionId = sessionId,
                        attendeeId = attendeeId, deviceId = deviceId.id, deleted = false
                    ))
                }
            }
    }.subscribeOn(Schedulers.io())

    /** The event's API token and the signed-in attendee; empty when nobody is signed in. */
    fun signedIn(): Maybe<Pair<String, Long>> =
        credentials.getCurrentCredentials(eventId)
            .filter { it.hasToken }
            .flatMap { c -> events.getApiToken(eventId).map { it to c.profileId } }
}
