/*
 * Custom view for the chats list. It inflates its layout, binds a RecyclerView to an inner
 * adapter, and hands clicks and its attach/detach lifecycle to the presenter, which pushes rooms
 * back through showRooms. The presenter must be assigned right after construction, since attaching
 * and clicks both reach it.
 */
package com.allenex.syrefen.chats.ui.chats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.chats.data.ChatRoomItem
import ru.community.kvalter2017.R

/**
 * The profile's chat rooms, newest first, each with its last message and unread count.
 */
internal class ChatsLayout(context: Context) : LinearLayout(context), ChatsView {

    /**
     * Must be set before the view is attached or clicked.
     */
    lateinit var presenter: ChatsPresenter

    private val adapter = RoomsAdapter()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.chats_view, this)
        findViewById<RecyclerView>(R.id.chatsList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // The listener reads presenter only when clicked, so presenter may still be assigned after
        // init.
        findViewById<View>(R.id.chatsNewButton).setOnClickListener { presenter.onNewChatClicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts the presenter's subscriptions and each detach clears them, so a
        // reattached view subscribes afresh.
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun showRooms(rooms: List<ChatRoomItem>) {
        adapter.rooms = rooms
        // The whole list is rebound on every update; no diffing is done.
        adapter.notifyDataSetChanged()
    }

    private inner class RoomsAdapter : RecyclerView.Adapter<RoomHolder>() {
        var rooms = emptyList<ChatRoomItem>()

        override fun getItemCount() = rooms.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RoomHolder(LayoutInflater.from(parent.context).inflate(R.layout.chats_item_view, parent, false))

        override fun onBindViewHolder(holder: RoomHolder, position: Int) {
            // Splits the item into its room and last message; the query leaves the message null
            // for a room with no messages.
            val (room, lastMessage) = rooms[position]
            holder.name.text = room.name
            holder.lastMessage.text = lastMessage
            // Both visibilities are set every time because holders are reused; a stale value would
            // otherwise show on the wrong row.
            holder.lastMessage.visibility = if (lastMessage == null) GONE else VISIBLE
            holder.unread.text = room.unread.toString()
            // A count of 0 hides the badge; a count of 3 shows "3".
            holder.unread.visibility = if (room.unread > 0) VISIBLE else GONE
            holder.itemView.setOnClickListener { presenter.onRoomClicked(room) }
        }
    }

    private class RoomHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.chatsItemName)
        val lastMessage: TextView = view.findViewById(R.id.chatsItemLastMessage)
        val unread: TextView = view.findViewById(R.id.chatsItemUnread)
    }
}
