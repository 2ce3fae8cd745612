package com.allenex.syrefen.registration.requestpin

import com.allenex.syrefen.country.ui.CountryCode

/**
 * A typed phone number split into its country and the number within it.
 */
data class ParsedPhone(val code: CountryCode, val nationalNumber: String?)
