package com.allenex.syrefen.schedule.ui.details.info

import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.schedule.ui.details.info.adapter.attachments.Attachment
import java.io.File

/**
 * Navigation out of a session's info tab.
 */
interface SessionInfoRouter {
    fun showAttendee(attendeeId: Long, attendeeName: String, role: AttendeeRole)

    fun showTag(id: Long)

    /** The location on its indoor map image and pin, or on the global map when it has neither. */
    fun showMap(title: String, map: MapData?, location: MapLocationDetails?)

    fun showLocation(id: Long)

    fun openLink(attachment: Attachment)

    fun openFile(attachment: Attachment, file: File)
}
