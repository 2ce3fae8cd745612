/*
 * RxJava mapping Function that builds a QuickstartKey from registration info, using the attendee
 * id fixed when the mapper was created.
 */
package com.allenex.syrefen.ui.registration.auth

import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.ui.registration.QuickstartKey
import io.reactivex.functions.Function

internal class QuickstartKeyMapper(private val attendeeId: Long) : Function<RegistrationInfo2, QuickstartKey> {
    override fun apply(info: RegistrationInfo2) =
        QuickstartKey(attendeeId, info)
}
