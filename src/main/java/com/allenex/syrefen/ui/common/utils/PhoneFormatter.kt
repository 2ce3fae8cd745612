package com.allenex.syrefen.ui.common.utils

/**
 * Phone numbers as typed or stored, reduced to what libphonenumber parses.
 */
object PhoneFormatter {

    /**
     * Drops spaces, brackets, dashes and other separators, keeping the digits and a leading "+":
     * "+7 (912) 345-67-89" gives "+79123456789". Null or blank gives null.
     */
    fun normalize(phone: String?): String? {
        if (phone.isNullOrBlank()) return null
        val trimmed = phone.trim()
        val digits = trimmed.filter { it.isDigit() }
        return if (trimmed.startsWith("+")) "+$digits" else digits
    }
}
