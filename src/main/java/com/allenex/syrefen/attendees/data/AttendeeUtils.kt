package com.allenex.syrefen.attendees.data

// Joins both names with a space, or returns whichever one is non-empty.
fun joinNames(firstName: String?, secondName: String?) = when {
    !firstName.isNullOrEmpty() && !secondName.isNullOrEmpty() -> "$firstName $secondName"
    // Null and empty are treated alike: ("Ann", null) gives "Ann", and (null, "") gives "".
    firstName.isNullOrEmpty() -> secondName ?: ""
    secondName.isNullOrEmpty() -> firstName ?: ""
    else -> ""
}

/**
 * This returns the first matching field's value, or null if there is none.
 */
fun List<AttendeeTextField>.get(fieldId: String): String? = find { it.fieldId == fieldId }?.value
