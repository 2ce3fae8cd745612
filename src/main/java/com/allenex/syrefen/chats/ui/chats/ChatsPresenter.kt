package com.allenex.syrefen.chats.ui.chats

import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatRoom
import com.allenex.syrefen.chats.data.ChatRoomItem
import com.allenex.syrefen.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

interface ChatsView {

    fun showRooms(rooms: List<ChatRoomItem>)
}

/**
 * Shows the stored rooms as they change and asks the chat server for fresh ones; a room opens the
 * chat with the attendee in it, "new chat" the search for someone to write to.
 */
class ChatsPresenter(
    private val eventId: Long,
    private val repository: ChatRepository,
    private val navigation: ChatNavigation
) {

    private var view: ChatsView? = null
    private val disposables = CompositeDisposable()

    fun attach(view: ChatsView) {
        this.view = view
        disposables.add(repository.observeRooms()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showRooms(it) }, { Logger.error("Chats", "Unable to load the rooms", it) }))
        disposables.add(repository.refreshRooms()
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.error("Chats", "Unable to refresh the rooms", it) }))
    }

    fun detach() {
        disposables.clear()
        view = null
    }

    fun onRoomClicked(room: ChatRoom) {
        disposables.add(repository.roomAttendee(room.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ navigation.openAttendeeChat(eventId, it, room.name) }, { Logger.error("Chats", "Unable to open the room", it) }))
    }

    fun onNewChatClicked() = navigation.openAttendeesSearch()
}
