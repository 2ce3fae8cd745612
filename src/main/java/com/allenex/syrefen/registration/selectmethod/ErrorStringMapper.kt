/*
 * Picks the user-not-found text from event strings, yielding null when the errors section or entry
 * is absent.
 */
package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.api.content.entities.EventStrings
import io.reactivex.functions.Function

internal class ErrorStringMapper : Function<EventStrings, String> {

    override fun apply(data: EventStrings): String? = data.errors?.userNotFound

}
