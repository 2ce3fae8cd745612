package com.allenex.syrefen.attendees.data

/**
 * The when has no else branch, so adding a value to the database enum stops compilation here until
 * it is mapped.
 */
private fun toAttendeeRole(role: com.allenex.syrefen.db.sqldelight.AttendeeRole): AttendeeRole = when (role) {
    com.allenex.syrefen.db.sqldelight.AttendeeRole.SPEAKER -> AttendeeRole.SPEAKER
    com.allenex.syrefen.db.sqldelight.AttendeeRole.ATTENDEE -> AttendeeRole.ATTENDEE
}

// The role id column is not part of the model and is ignored.
val attendeeMapper: (
        uuid: String,
        attendeeId: Long,
        eventId: Long,
        locale: String,
        firstName: String?,
        lastName: String?,
        company: String?,
        position: String?,
        image: String?,
        originalImage: String?,
        thumbnail: String?,
        roleId: Long,
        role: com.allenex.syrefen.db.sqldelight.AttendeeRole,
        authorized: Boolean,
        refused: Boolean
) -> Attendee2 = { uuid,
                   attendeeId,
                   eventId,
                   locale,
                   firstName,
                   lastName,
                   company,
                   position,
                   image,
                   originalImage,
                   thumbnail,
                   _,
                   role,
                   authorized,
                   refused ->
    Attendee2(uuid = uuid,
            attendeeId = attendeeId,
            eventId = eventId,
            locale = locale,
            firstName = firstName,
            lastName = lastName,
            company = company,
            position = position,
            image = image,
            originalImage = originalImage,
            thumbnail = thumbnail,
            role = toAttendeeRole(role),
            authorized = authorized,
            refused = refused)
}

/**
 * Columns are passed by position, so their order must match the AttendeeTextField constructor.
 */
val attendeeTextValueMapper: (fieldId: String,
                              type: String,
                              value: String) -> AttendeeTextField = { fieldId, type, value ->
    AttendeeTextField(fieldId, type, value)
}

/**
 * Each row scans meetingStatuses linearly. The first entry with the same attendeeId wins, and
 * meetingStatus is null when none matches.
 */
fun attendeeItemMapper(meetingStatuses: List<AttendeeField>): (
        eventId: Long,
        attendeeId: Long,
        firstName: String?,
        lastName: String?,
        company: String?,
        position: String?,
        photo: String?,
        role: com.allenex.syrefen.db.sqldelight.AttendeeRole,
        isAuthorized: Boolean,
        isFavorite: Boolean
) -> AttendeeItem = { eventId,
                      attendeeId,
                      firstName,
                      lastName,
                      company,
                      position,
                      photo,
                      role,
                      isAuthorized,
                      isFavorite ->
    AttendeeItem(eventId = eventId,
            attendeeId = attendeeId,
            firstName = firstName,
            lastName = lastName,
            company = company,
            position = position,
            photo = photo,
            role = toAttendeeRole(role),
            isAuthorized = isAuthorized,
            isFavorite = isFavorite,
            meetingStatus = meetingStatuses.find { it.attendeeId == attendeeId })
}
