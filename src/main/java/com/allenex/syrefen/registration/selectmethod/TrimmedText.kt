/*
 * Converts input to a String without leading or trailing whitespace, so blank input becomes empty.
 */
package com.allenex.syrefen.registration.selectmethod

import io.reactivex.functions.Function

internal class TrimmedText : Function<CharSequence, String> {

    override fun apply(data: CharSequence): String = data.trim().toString()

}
