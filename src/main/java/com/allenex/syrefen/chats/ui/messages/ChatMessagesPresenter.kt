package com.allenex.syrefen.chats.ui.messages

import android.annotation.SuppressLint
import com.allenex.syrefen.chats.data.ChatMessage
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.logging.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

interface ChatMessagesView {

    /** [profileId] wrote the outgoing ones. */
    fun showMessages(messages: List<ChatMessage>, profileId: Long)

    fun clearInput()
}

/**
 * Opens the room with the attendee on the chat server, loads what was written since the last
 * stored message, marks the room seen and shows its messages as they change (a push adds to them).
 */
class ChatMessagesPresenter(
    private val attendeeId: Long,
    private val repository: ChatRepository
) {

    private var view: ChatMessagesView? = null
    private val disposables = CompositeDisposable()

    @Volatile
    private var roomId: String? = null

    fun attach(view: ChatMessagesView) {
        this.view = view
        disposables.add(repository.openRoom(attendeeId)
            .doOnSuccess { roomId = it.id }
            .flatMapObservable { room ->
                repository.observeMessages(room.id)
                    .mergeWith(repository.refreshMessages(room.id).andThen(repository.markSeen(room.id))
                        .doOnError { Logger.error("Chats", "Unable to refresh the messages", it) }
                        .onErrorComplete())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showMessages(it, repository.profileId) }, { Logger.error("Chats", "Unable to open the chat", it) }))
    }

    fun detach() {
        disposables.clear()
        view = null
    }

    /**
     * The message is sent even when the screen is left meanwhile, so it is not kept with the
     * screen's subscriptions.
     */
    @SuppressLint("CheckResult")
    fun onSendClicked(text: String) {
        if (text.isBlank()) return
        view?.clearInput()
        // Until the server has answered the screen's request, the room is asked for again: it is the same room.
        (roomId?.let { Single.just(it) } ?: repository.openRoom(attendeeId).map { it.id })
            .flatMapCompletable { repository.sendMessage(it, text.trim()) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.error("Chats", "Unable to send the message", it) })
    }
}
