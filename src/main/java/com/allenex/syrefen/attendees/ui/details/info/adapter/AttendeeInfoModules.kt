/*
 * Builds the attendee info list's rows in code and binds the item types to them. Four modules
 * share TwoLineHolder for plain and contact fields, links, group headers and sessions, and a fifth
 * uses HeaderHolder for photo and name. Each module claims its items through isModuleItem; field
 * and link clicks go to onFieldClick, session clicks to onEventClick, each with the holder's
 * adapter position, while a photo tap pushes a photo screen onto the Flow history.
 */
package com.allenex.syrefen.attendees.ui.details.info.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.ui.PhotoKey
import com.allenex.syrefen.ui.common.widget.ImageView
import com.squareup.picasso.Picasso
import flow.Flow
import com.minyushov.adapter.AdapterItem
import com.minyushov.adapter.AdapterModule

/**
 * The rows of an attendee's info: a title over a value, built in code.
 */
class TwoLineHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
    val title = TextView(context)
    val value = TextView(context)

    init {
        // 16 dp in pixels, truncated; the vertical padding is half of it, e.g. at density 2.0 the
        // sides get 32 px and top and bottom 16 px.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        (itemView as LinearLayout).apply {
            orientation = LinearLayout.VERTICAL
            // RecyclerView.LayoutParams let the row fill the list's width and wrap its height.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(title)
            addView(value)
        }
    }
}

/** Text, phone and e-mail fields; a click hands the field to [onFieldClick]. */
class AttendeeFieldsAdapterModule(private val onFieldClick: (FieldItem, Int) -> Unit) : AdapterModule<FieldItem, TwoLineHolder>() {

    /**
     * LinkFieldItem is a FieldItem too, but it is left out here so only
     * AttendeeSeparatedFieldsAdapterModule claims links.
     */
    override fun isModuleItem(item: AdapterItem) = item is TextFieldItem || item is ContactFieldItem

    override fun onCreateViewHolder(parent: ViewGroup) = TwoLineHolder(parent.context)

    override fun onBindViewHolder(holder: TwoLineHolder, item: FieldItem) {
        holder.title.text = item.title
        holder.value.text = item.value
        // The position is read when the click happens, not at bind time, so it follows moves since
        // binding; during a pending layout change it can be RecyclerView.NO_POSITION, -1.
        holder.itemView.setOnClickListener { onFieldClick(item, holder.adapterPosition) }
    }
}

/** Links and social profiles, with the network's icon before the address. */
class AttendeeSeparatedFieldsAdapterModule(private val onFieldClick: (FieldItem, Int) -> Unit) : AdapterModule<LinkFieldItem, TwoLineHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is LinkFieldItem

    override fun onCreateViewHolder(parent: ViewGroup) = TwoLineHolder(parent.context)

    override fun onBindViewHolder(holder: TwoLineHolder, item: LinkFieldItem) {
        holder.title.text = item.title
        holder.value.text = item.value
        // An icon of 0 clears the start drawable, so a holder reused from a link with an icon
        // doesn't keep the old one.
        holder.value.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        holder.itemView.setOnClickListener { onFieldClick(item, holder.adapterPosition) }
    }
}

/** The header of a group of fields: its icon and title. */
class AttendeeFieldsGroupAdapterModule : AdapterModule<GroupHeaderItem, TwoLineHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is GroupHeaderItem

    override fun onCreateViewHolder(parent: ViewGroup) = TwoLineHolder(parent.context)

    /**
     * Only the title is filled, in bold with the group icon; the value line stays empty and no
     * click listener is set.
     */
    override fun onBindViewHolder(holder: TwoLineHolder, item: GroupHeaderItem) {
        holder.title.text = item.title
        holder.title.setTypeface(null, Typeface.BOLD)
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
    }
}

/** The attendee's sessions: title over day, time and place; a click opens the session. */
class AttendeeEventsAdapterModule(private val onEventClick: (SessionItem, Int) -> Unit) : AdapterModule<SessionItem, TwoLineHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is SessionItem

    override fun onCreateViewHolder(parent: ViewGroup) = TwoLineHolder(parent.context)

    override fun onBindViewHolder(holder: TwoLineHolder, item: SessionItem) {
        holder.title.text = item.title
        holder.value.text = item.subtitle
        holder.itemView.setOnClickListener { onEventClick(item, holder.adapterPosition) }
    }
}

/** The header of an attendee's info: the photo over the name. */
class HeaderHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
    val photo = ImageView(context)
    val name = TextView(context)

    init {
        // The photo is 96 dp square with a sixth of that above and below, e.g. at density 3.0 it
        // is 288 px with 48 px padding.
        val size = (96 * context.resources.displayMetrics.density).toInt()
        (itemView as LinearLayout).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, size / 6, 0, size / 6)
            addView(photo, LinearLayout.LayoutParams(size, size))
            addView(name)
        }
        name.textSize = 20f
        name.gravity = Gravity.CENTER
    }
}

/** The attendee's photo and name; a tap on the photo opens it at full size in the photo viewer. */
class AttendeeHeaderAdapterModule : AdapterModule<AttendeeHeaderItem, HeaderHolder>() {

    override fun isModuleItem(item: AdapterItem) = item is AttendeeHeaderItem

    override fun onCreateViewHolder(parent: ViewGroup) = HeaderHolder(parent.context)

    override fun onBindViewHolder(holder: HeaderHolder, item: AttendeeHeaderItem) {
        holder.name.text = item.name
        // A missing or empty URL shows the attendee drawable directly; otherwise Picasso shows it
        // as placeholder, then the photo scaled to the view and cropped from the center.
        if (item.image.isNullOrEmpty()) holder.photo.setImageResource(R.drawable.icon_attendee_56)
        else Picasso.get().load(item.image).placeholder(R.drawable.icon_attendee_56).fit().centerCrop().into(holder.photo)
        val original = item.originalImage?.takeUnless { it.isEmpty() }
        // Only a non-empty full-size URL gives a listener, which pushes a PhotoKey with the name
        // onto the Flow history; otherwise the listener is set to null.
        holder.photo.setOnClickListener(original?.let { url -> { v -> Flow.get(v.context).set(PhotoKey(item.name, url)) } })
        // Clickability is set explicitly because a null listener doesn't reset it, and holders are
        // reused between attendees with and without photos.
        holder.photo.isClickable = original != null
    }
}
