/*
 * Binds paged AttendeeItem rows into AttendeeItemView cells and forwards fast-scroll section calls
 * to an indexer set from outside. The diff callback packs the changed parts of an item into an Int
 * bit mask. The payload bind then updates only the texts, photo, authorized mark or favorite mark
 * named by those bits. A full bind sets everything and attaches the click and favorite listeners.
 * Views are reset when recycled or when the paged item is still null, so no stale attendee shows.
 */
package com.allenex.syrefen.attendees.pager

import android.view.ViewGroup
import android.widget.SectionIndexer

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.ui.common.widget.AttendeeItemView

class AttendeesAdapter(
    private val onClick: (AttendeeItem) -> Unit,
    private val onCheck: (AttendeeItem, Boolean) -> Unit
) : BaseAttendeesAdapter<AttendeeItem, RecyclerView.ViewHolder>(DIFF_CALLBACK), SectionIndexer {

    /**
     * Null until setSectionIndexer is called; until then section queries answer 0 or an empty
     * array.
     */
    private var sectionIndexer: SectionIndexer? = null

    /**
     * Resets the cell before reuse so a recycled view never keeps the previous attendee's data.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder.itemView as? AttendeeItemView)?.run {
            clear()
            setAuthorized(false)
            resetState()
        }
    }

    override fun getPositionForSection(section: Int): Int = sectionIndexer?.getPositionForSection(section) ?: 0

    /**
     * For example, if the indexer holds 40 positions and position 40 is asked, the catch asks for
     * position 39 instead.
     */
    override fun getSectionForPosition(position: Int): Int =
        try {
            sectionIndexer?.getSectionForPosition(position) ?: 0
        } catch (ise: IndexOutOfBoundsException) {
            // Retry with the previous position when the indexer is out of range.
            sectionIndexer?.getSectionForPosition(position - 1) ?: 0
        }

    override fun getSections(): Array<out Any> = sectionIndexer?.sections ?: emptyArray()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means no partial change was reported, so the full bind runs
        // instead.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        (holder.itemView as? AttendeeItemView)?.let { attendeeView ->
            val attendeeItem = getItem(position)

            // A null item is a paged-list placeholder for a row not yet loaded, so the view is
            // only reset.
            if (attendeeItem == null) {
                attendeeView.run {
                    clear()
                    setAuthorized(false)
                    resetState()
                }

                return
            }

            // Several payloads can arrive for one position, and each Int is tested against every
            // bit; a mask of 0b00101 updates the texts and the authorized mark. Payloads that are
            // not Int are ignored.
            payloads.forEach {
                if (it is Int) {
                    if (it and PAYLOAD_TEXTS == PAYLOAD_TEXTS) {
                        attendeeView.setInfo(
                            firstName = attendeeItem.firstName,
                            lastName = attendeeItem.lastName,
                            company = attendeeItem.company,
                            position = attendeeItem.position,
                            status = attendeeItem.meetingStatus?.getColorRes()
                        )
                    }

                    if (it and PAYLOAD_PHOTO == PAYLOAD_PHOTO) {
                        attendeeView.setPhoto(attendeeItem.photo)
                    }

                    if (it and PAYLOAD_AUTHORIZED == PAYLOAD_AUTHORIZED) {
                        attendeeView.setAuthorized(attendeeItem.isAuthorized)
                    }

                    if (it and PAYLOAD_FAVORITE == PAYLOAD_FAVORITE) {
                        attendeeView.setFavorite(attendeeItem.isFavorite)
                    }
                }
            }

            // Called once, after all payloads are applied.
            attendeeView.refresh()
        }
    }

    /**
     * Every view type gets the same AttendeeItemView in an anonymous ViewHolder, since the holder
     * keeps no state of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val attendeeView = AttendeeItemView(parent.context).apply {
            resetState()
        }

        return object : RecyclerView.ViewHolder(attendeeView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? AttendeeItemView)?.let { attendeeView ->
            val attendeeItem = getItem(position)

            if (attendeeItem == null) {
                attendeeView.run {
                    clear()
                    setAuthorized(false)
                    resetState()
                }

                return
            }

            attendeeView.run {
                setInfo(
                    firstName = attendeeItem.firstName,
                    lastName = attendeeItem.lastName,
                    company = attendeeItem.company,
                    position = attendeeItem.position,
                    status = attendeeItem.meetingStatus?.getColorRes()
                )

                setPhoto(attendeeItem.photo)
                setAuthorized(attendeeItem.isAuthorized)
                setFavorite(attendeeItem.isFavorite)
                refresh()

                // The listeners are replaced on every full bind and capture this item, so a reused
                // view calls back with its current attendee.
                setOnClickListener {
                    onClick(attendeeItem)
                }

                setOnFavoriteChangedListener { _, isChecked ->
                    onCheck(attendeeItem, isChecked)
                }
            }
        }
    }

    override fun setSectionIndexer(indexer: SectionIndexer) {
        sectionIndexer = indexer
    }

    companion object {

        /**
         * Two items count as the same entry when both event id and attendee id match; their
         * contents are compared with equals.
         */
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<AttendeeItem>() {

                override fun areContentsTheSame(old: AttendeeItem, new: AttendeeItem): Boolean =
                    old == new

                override fun areItemsTheSame(old: AttendeeItem, new: AttendeeItem): Boolean =
                    old.eventId == new.eventId && old.attendeeId == new.attendeeId

                // ORs one bit per changed group, where a change to the name, company, position or
                // meeting status sets PAYLOAD_TEXTS. A new photo together with a favorite flip
                // gives 0b00010 or 0b01000 = 0b01010.
                override fun getChangePayload(old: AttendeeItem, new: AttendeeItem): Any? =
                    (if (old.firstName == new.firstName && old.lastName == new.lastName
                        && old.company == new.company && old.position == new.position
                        && old.meetingStatus == new.meetingStatus
                    ) PAYLOAD_EMPTY else PAYLOAD_TEXTS) or
                            (if (old.photo == new.photo) PAYLOAD_EMPTY else PAYLOAD_PHOTO) or
                            (if (old.isAuthorized == new.isAuthorized) PAYLOAD_EMPTY else PAYLOAD_AUTHORIZED) or
                            (if (old.isFavorite == new.isFavorite) PAYLOAD_EMPTY else PAYLOAD_FAVORITE)
            }

        /**
         * Each flag is its own bit, so flags combine with or and are tested with and;
         * PAYLOAD_EMPTY adds nothing to a mask.
         */
        private const val PAYLOAD_EMPTY = 0b00000

        private const val PAYLOAD_TEXTS = 0b00001

        private const val PAYLOAD_PHOTO = 0b00010

        private const val PAYLOAD_AUTHORIZED = 0b00100

        private const val PAYLOAD_FAVORITE = 0b01000
    }
}
