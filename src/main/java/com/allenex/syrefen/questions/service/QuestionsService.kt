/*
 * Keeps a local copy of an event's questions up to date. start subscribes once to a repeating
 * refresh of the open event that runs sync, and stop disposes that subscription so start can run
 * again. sync uses the event's API token to fetch questions and likes together through zip. It
 * then writes questions, per-session counts and new likes through the DAO inside one action.
 */
package com.allenex.syrefen.questions.service

import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.questions.data.Question
import com.allenex.syrefen.questions.data.QuestionCount
import com.allenex.syrefen.questions.data.QuestionDao
import com.allenex.syrefen.questions.data.QuestionLike
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.refreshOpenEvent
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * While started, brings the open event's questions, their likes and the per-session question
 * counts from the server into the questions database, at once and then every [periodSeconds].
 */
class QuestionsService(
    private val api: MobileApi,
    private val events: EventsManager,
    private val eventRepository: EventRepository,
    private val dao: QuestionDao,
    private val periodSeconds: Long = 30
) {

    /**
     * Non-null while a refresh subscription is live; start and stop are synchronized on the
     * instance, so concurrent calls cannot create two subscriptions.
     */
    private var disposable: Disposable? = null

    @Synchronized
    fun start() {
        // A second start while one is running is ignored.
        if (disposable != null) return
        // sync runs with the event id the refresh hands to the lambda.
        disposable = events.refreshOpenEvent(periodSeconds, TAG, "update questions") { sync(it) }
    }

    @Synchronized
    fun stop() {
        disposable?.dispose()
        // Resetting to null lets a later start subscribe again.
        disposable = null
    }

    /** Loads the event's questions and likes, deleted ones included, and stores them. */
    fun sync(eventId: Long): Completable =
        eventRepository.getApiToken(eventId).toSingle()
            .flatMapCompletable { token ->
                val since = Date(0).formatDate(true, false)
                api.getQuestions(token, since, null, null, true)
                    .zipWith(api.getQuestionLikes(token, since, null, null, true)) { questions, likes -> questions to likes }
                    .flatMapCompletable { (questions, likes) ->
                        Completable.fromAction {
                            // Maps each question's server id to its session; used below to count
                            // questions per session and to attach likes.
                            val sessions = mutableMapOf<Long, Long>()
                            // Questions without a session are skipped entirely: they are not
                            // stored or counted, and their likes are dropped too.
                            questions.forEach { q ->
                                val sessionId = q.sessionId ?: return@forEach
                                sessions[q.id] = sessionId
                                // A missing creation time falls back to the current time, which is
                                // used for both createdAt and updatedAt.
                                val created = q.createdAt ?: Date()
                                // A question is anonymous when its author name is null or empty;
                                // each insert is awaited with blockingAwait, so the writes run in
                                // order on the subscribing thread.
                                dao.insertQuestion(Question(
                                    serverId = q.id.toString(), eventId = eventId, sessionId = sessionId,
                                    attendeeId = null, deviceId = null, body = q.text.orEmpty(),
                                    createdAt = created, updatedAt = created, moderatedAt = null,
                                    anonymous = q.authorName.isNullOrEmpty(), accepted = true,
                                    deleted = q.isDeleted, synced = true
                                )).blockingAwait()
                            }
                            // Counts cover each session seen and exclude deleted questions. For
                            // example, session 5 with three questions, one of them deleted, stores
                            // 2, and a session whose questions are all deleted stores 0.
                            sessions.values.toSet().forEach { sessionId ->
                                val count = questions.count { it.sessionId == sessionId && !it.isDeleted }
                                dao.insertCount(QuestionCount(eventId, sessionId, count)).blockingAwait()
                            }
                            // The filter updates likes as a side effect: a return of 0 from
                            // updateLike is read as no existing row, so stored likes are updated
                            // in place and only unknown likes on kept questions are inserted.
                            val newLikes = likes.filter { like -> sessions.containsKey(like.questionId) && dao.updateLike(like.id.toString(), like.isDeleted) == 0 }
                            // getValue cannot throw here, because the filter kept only likes whose
                            // question is in sessions.
                            dao.insertLikes(newLikes.map { like ->
                                QuestionLike(
                                    serverId = like.id.toString(), questionId = null,
                                    questionServerId = like.questionId.toString(), eventId = eventId,
                                    sessionId = sessions.getValue(like.questionId), attendeeId = null,
                                    deviceId = null, deleted = like.isDeleted
                                )
                            })
                        }
                    }
            }

    companion object {
        private const val TAG = "QuestionsService"
    }
}
