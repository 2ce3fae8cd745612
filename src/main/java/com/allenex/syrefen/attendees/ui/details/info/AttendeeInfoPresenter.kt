/*
 * Drives the attendee info screen. On bind it asks the model to load, then collects the item flow
 * in its own scope and switches the view between list and empty states. Field and event taps
 * become router calls or action sheets that are built here and handed back to the view. Each bind
 * needs a matching unbind, which clears the model and cancels the collection.
 */
package com.allenex.syrefen.attendees.ui.details.info

import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.allenex.syrefen.ui.presenter.PresenterScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AttendeeInfoPresenter(
    private val model: AttendeeInfoModel2,
    private val router: AttendeeInfoRouter
) : AttendeeInfoPresenterContract {

    /**
     * Set only between bind and unbind. Sheets go through it with a null check, so a sheet built
     * after unbind is dropped.
     */
    private var view: AttendeeInfoViewContract? = null

    /**
     * Holds the item collection and the contact lookups launched from sheet taps. unbind cancels
     * only its children, so a later bind can launch into it again.
     */
    private val scope = PresenterScope()

    override fun bind(view: AttendeeInfoViewContract) {
        this.view = view

        model.load()

        // The lambda below captures the view parameter, not the field, so it keeps updating this
        // view until unbind cancels the collection.
        model
            .getItems()
            .flowOn(Dispatchers.Main)
            .onEach { items ->
                if (items.isNotEmpty()) {
                    view.hideEmpty()
                    view.showList()
                    view.showItems(items)

                } else {
                    view.hideList()
                    view.showEmpty()
                }
            }
            .launchIn(scope)
    }

    override fun unbind() {
        view = null

        model.clear()

        scope.coroutineContext.cancelChildren()
    }

    override fun onFieldClicked(fieldType: String, value: CharSequence) {
        // Social types open the value as a link, and email and phone open action sheets. Any other
        // type is ignored, since there is no else branch.
        when (fieldType) {
            "twitter",
            "vk",
            "link",
            "instagram",
            "facebook",
            "linkedIn" -> openLink(value.toString())
            "email" -> showEmailSheet(value.toString())
            "phone" -> showPhoneSheet(value.toString())
        }
    }

    override fun onEventClicked(eventId: Long, scheduleId: Long, title: String) {
        router.openEvent(eventId, scheduleId, title)

        model.setTitle(title)
    }

    private fun openLink(link: String) {
        router.openLink(link)
    }

    private fun showPhoneSheet(phone: String) {
        // The add-contact action is always offered. Call and SMS appear only when the router
        // accepts the number.
        val sheet = DialogFactory.ImageSource().apply {
            addItem(
                textResource = R.string.attendee_add,
                imageResource = R.drawable.icon_profile_24,
                callback = {
                    scope.launch { router.addContact(model.getContactData().first()) }
                }
            )

            if (router.canCall(phone)) {
                addItem(
                    textResource = R.string.attendee_call,
                    imageResource = R.drawable.icon_phone_24,
                    callback = {
                        router.call(phone)
                    }
                )
            }

            if (router.canSendSms(phone)) {
                addItem(
                    textResource = R.string.attendee_send_sms,
                    imageResource = R.drawable.icon_chat_24,
                    callback = {
                        router.sendSms(phone)
                    }
                )
            }
        }

        view?.showSheet(sheet)
    }

    private fun showEmailSheet(email: String) {
        // Built the same way as the phone sheet, but the only optional action is sending an email.
        val sheet = DialogFactory.ImageSource().apply {
            addItem(
                textResource = R.string.attendee_add,
                imageResource = R.drawable.icon_profile_24,
                callback = {
                    scope.launch { router.addContact(model.getContactData().first()) }
                }
            )

            if (router.canSendEmail(email)) {
                addItem(
                    textResource = R.string.attendee_send_email,
                    imageResource = R.drawable.icon_email_24,
                    callback = {
                        router.sendEmail(email)
                    }
                )
            }
        }

        view?.showSheet(sheet)
    }
}
