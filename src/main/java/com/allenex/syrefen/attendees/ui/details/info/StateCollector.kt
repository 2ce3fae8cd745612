package com.allenex.syrefen.attendees.ui.details.info

import com.allenex.syrefen.attendees.data.AttendeeDetails
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each attendee into the contact data offered to the phone's contacts: names, company and
 * position from the attendee, phone and e-mail from their first fields of those types.
 */
internal class StateCollector(
    private val downstream: FlowCollector<AttendeeContactData>,
    private val flow: AttendeeInfoModel.StateMapFlow
) : FlowCollector<AttendeeDetails> {

    override suspend fun emit(value: AttendeeDetails) {
        val attendee = value.attendee

        downstream.emit(
            AttendeeContactData(
                firstName = attendee.firstName,
                lastName = attendee.lastName,
                phone = value.textValues.firstOrNull { it.type == "phone" }?.value,
                email = value.textValues.firstOrNull { it.type == "email" }?.value,
                company = attendee.company,
                position = attendee.position
            )
        )
    }
}
