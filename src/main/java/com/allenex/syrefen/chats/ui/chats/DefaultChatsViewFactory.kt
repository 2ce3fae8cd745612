/*
 * Builds the chats list view and gives it a presenter for the event, sharing the one repository,
 * before anything can attach it.
 */
package com.allenex.syrefen.chats.ui.chats

import android.content.Context
import android.view.View
import com.allenex.syrefen.chats.data.ChatRepository

internal class DefaultChatsViewFactory(private val repository: ChatRepository) : Chats.ViewFactory {

    override fun createView(context: Context, eventId: Long, navigation: ChatNavigation): View =
        ChatsLayout(context).apply { presenter = ChatsPresenter(eventId, repository, navigation) }
}
