package com.allenex.syrefen.attendees.ui.details.info

/**
 * Where the attendee's info leads: their sessions, links, and the phone's contacts, dialer, SMS
 * and mail apps.
 */
interface AttendeeInfoRouter {

    fun openEvent(eventId: Long, scheduleId: Long, title: String)

    fun openLink(link: String)

    fun addContact(contact: AttendeeContactData)

    fun canCall(phone: String): Boolean

    fun call(phone: String)

    fun canSendSms(phone: String): Boolean

    fun sendSms(phone: String)

    fun canSendEmail(email: String): Boolean

    fun sendEmail(email: String)
}
