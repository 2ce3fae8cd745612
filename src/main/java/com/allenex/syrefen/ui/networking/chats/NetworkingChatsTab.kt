/*
 * Supplies the chats page of the networking pager for one event. Its view comes from an injected
 * Chats.ViewFactory, given the event id and an AttendeeChatNavigator, and its title comes from a
 * NetworkingChatsTabTitle.
 */
package com.allenex.syrefen.ui.networking.chats

import android.content.Context
import android.view.View
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.chats.ui.chats.Chats
import com.allenex.syrefen.ui.AttendeeChatNavigator
import com.allenex.syrefen.ui.networking.NetworkingTab
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class NetworkingChatsTab(id: Long) : NetworkingTab(id, NetworkingTab.Type.CHATS), KoinComponent {
    private val viewFactory: Chats.ViewFactory by inject()

    override fun createView(context: Context): View =
            viewFactory.createView(context, id, AttendeeChatNavigator(context, id))

    override fun createTitle(context: Context): PagerTab.TitleSource =
            NetworkingChatsTabTitle(context, id)
}
