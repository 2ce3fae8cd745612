/*
 * Custom view for one chat. It shows the attendee's name, lists messages through an inner adapter,
 * and passes sends and its attach/detach lifecycle to the presenter. The presenter pushes messages
 * back together with the profile ID that tells outgoing messages from incoming ones, and each
 * update scrolls to the newest message.
 */
package com.allenex.syrefen.chats.ui.messages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.chats.data.ChatMessage
import ru.community.kvalter2017.R

/**
 * The chat with one attendee: their name, the messages (the profile's own on the other side, dim
 * while sending) and a line to write in.
 */
internal class ChatMessagesLayout(context: Context, attendeeName: String) : LinearLayout(context), ChatMessagesView {

    /**
     * Must be set before the view is attached or clicked.
     */
    lateinit var presenter: ChatMessagesPresenter

    private val adapter = MessagesAdapter()

    private val list: RecyclerView

    private val input: EditText

    init {
        orientation = VERTICAL
        inflate(context, R.layout.chat_messages_view, this)
        findViewById<TextView>(R.id.chatMessagesTitle).text = attendeeName
        list = findViewById(R.id.chatMessagesList)
        // stackFromEnd keeps a short chat at the bottom, next to the input line.
        list.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        list.adapter = adapter
        input = findViewById(R.id.chatMessagesInput)
        // The raw text is passed on as typed.
        findViewById<View>(R.id.chatMessagesSendButton).setOnClickListener { presenter.onSendClicked(input.text.toString()) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun showMessages(messages: List<ChatMessage>, profileId: Long) {
        adapter.messages = messages
        adapter.profileId = profileId
        adapter.notifyDataSetChanged()
        // Jumps to the newest message, for example index 9 of 10. It is skipped on an empty list,
        // where the index would be -1.
        if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
    }

    override fun clearInput() {
        input.text.clear()
    }

    private class MessagesAdapter : RecyclerView.Adapter<MessageHolder>() {
        var messages = emptyList<ChatMessage>()
        /**
         * Until showMessages sets it, every message is laid out as incoming unless its attendeeId
         * is -1.
         */
        var profileId = -1L

        override fun getItemCount() = messages.size

        /**
         * The layout resource ID doubles as the view type. onCreateViewHolder can then inflate it
         * directly, and recycling never reuses an outgoing holder for an incoming message.
         */
        override fun getItemViewType(position: Int) =
            if (messages[position].attendeeId == profileId) R.layout.chat_messages_outgoing_item_view
            else R.layout.chat_messages_incoming_item_view

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MessageHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            val message = messages[position]
            holder.text.text = message.message
            // Half opacity marks a message still sending. Alpha is set back to 1 otherwise because
            // holders are reused.
            holder.text.alpha = if (message.status == ChatMessage.Status.SENDING) 0.5f else 1f
        }
    }

    private class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.chatMessageText)
    }
}
