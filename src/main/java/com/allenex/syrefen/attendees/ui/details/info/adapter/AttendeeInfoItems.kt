package com.allenex.syrefen.attendees.ui.details.info.adapter

import androidx.annotation.DrawableRes
import com.allenex.syrefen.db.sqldelight.AttendeeSessionTagRow
import com.minyushov.adapter.AdapterItem

/** The attendee's photo and name, first in their info; [originalImage] is the photo at full size. */
data class AttendeeHeaderItem(
    val firstName: String?,
    val lastName: String?,
    val image: String?,
    val originalImage: String?
) : AdapterItem {
    val name get() = listOfNotNull(firstName, lastName).joinToString(" ")
}

/**
 * A field of the attendee's profile; a click hands its type and value to the presenter.
 */
interface FieldItem : AdapterItem {
    val id: String
    val type: String
    val title: String
    val value: CharSequence
}

/** A plain text field (company, city, description…). */
data class TextFieldItem(
    override val id: String,
    override val type: String,
    override val title: String,
    override val value: CharSequence
) : FieldItem

/** A link or social profile; [icon] is 0 for a link without one. */
data class LinkFieldItem(
    override val id: String,
    override val type: String,
    override val title: String,
    override val value: CharSequence,
    @DrawableRes val icon: Int
) : FieldItem

/** A phone number or e-mail address. */
data class ContactFieldItem(
    override val id: String,
    override val type: String,
    override val title: String,
    override val value: CharSequence
) : FieldItem

/** The header of a group of fields. */
data class GroupHeaderItem(val id: String, val title: String, @DrawableRes val icon: Int) : AdapterItem

/** A session the attendee speaks at; [subtitle] is its day, time and place. */
data class SessionItem(
    val eventId: Long,
    val scheduleId: Long,
    val title: String,
    val subtitle: String,
    val tracks: List<AttendeeSessionTagRow>
) : AdapterItem
