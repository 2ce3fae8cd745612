/*
 * Supplies the chat page of an attendee's details pager: a fixed title from resources, a tab view
 * with the chat icon, and content built by the ChatMessages view factory for this event, attendee
 * and name.
 */
package com.allenex.syrefen.attendees.ui.details.chat

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.chats.ui.messages.ChatMessages
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab
import com.syrefen.pager.bindTabView
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The chat tab of an attendee's details: the chat with the attendee.
 */
class AttendeeChatTab(
    private val eventId: Long,
    private val attendeeId: Long,
    private val name: String
) : AttendeeDetailsTab(Type.CHAT), KoinComponent {

    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(context.getString(R.string.attendee_tab_chat))

    override fun createTabView(context: Context, tab: TabLayout.Tab): View = bindTabView(context, tab, R.drawable.icon_chat_24)

    /**
     * The factory is resolved from Koin only when the page content is created, so a Koin module
     * providing ChatMessages.ViewFactory must be loaded before the pager builds this page.
     */
    override fun createContentView(context: Context): View =
        get<ChatMessages.ViewFactory>().create(context, eventId, attendeeId, name)
}
