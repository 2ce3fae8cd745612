/*
 * Carries out attendee info actions with Android intents: sessions go to the openSession callback,
 * links open in a viewer, contact data fills the system contacts insert screen, and phone and
 * e-mail use dial, smsto and mailto URIs. Each can* check resolves the same intent that the
 * matching action starts, so the caller can hide an action no app handles.
 */
package com.allenex.syrefen.attendees.ui.details.info

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.logging.Logger

/**
 * Opens the attendee's links, contacts, dialer, SMS and mail in the phone's apps; sessions open
 * through [openSession].
 */
class IntentAttendeeInfoRouter(
    private val context: Context,
    private val openSession: (eventId: Long, sessionId: Long, title: String) -> Unit
) : AttendeeInfoRouter {

    override fun openEvent(eventId: Long, scheduleId: Long, title: String) = openSession(eventId, scheduleId, title)

    /**
     * The info shows links without their scheme, so one is put back.
     */
    override fun openLink(link: String) =
        start(Intent(Intent.ACTION_VIEW, Uri.parse(if (link.contains("://")) link else "https://$link")))

    /**
     * The name is first and last name joined by joinNames; phone, e-mail, company and position
     * come from the contact data as given.
     */
    override fun addContact(contact: AttendeeContactData) = start(
        Intent(ContactsContract.Intents.Insert.ACTION).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(ContactsContract.Intents.Insert.NAME, joinNames(contact.firstName, contact.lastName))
            putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone)
            putExtra(ContactsContract.Intents.Insert.EMAIL, contact.email)
            putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company)
            putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.position)
        }
    )

    override fun canCall(phone: String) = canHandle(dial(phone))

    override fun call(phone: String) = start(dial(phone))

    override fun canSendSms(phone: String) = canHandle(sms(phone))

    override fun sendSms(phone: String) = start(sms(phone))

    override fun canSendEmail(email: String) = canHandle(mail(email))

    override fun sendEmail(email: String) = start(mail(email))

    /**
     * Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#' stay
     * part of the number instead of becoming a fragment.
     */
    private fun dial(phone: String) = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))

    private fun sms(phone: String) = Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null))

    private fun mail(email: String) = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))

    /**
     * A null result means no activity visible to this app accepts the intent.
     */
    private fun canHandle(intent: Intent) = intent.resolveActivity(context.packageManager) != null

    /**
     * Every action starts through here, so a missing handler never crashes the screen.
     */
    private fun start(intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // A missing handler is only logged as a warning, so the tap has no visible effect.
            Logger.warn("Attendee", "No app for $intent", e)
        }
    }
}
