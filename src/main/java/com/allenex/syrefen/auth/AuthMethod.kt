package com.allenex.syrefen.auth

/**
 * How the attendee was identified while signing in.
 */
enum class AuthMethod { PHONE, EMAIL, USER_FOUND, USER_FOUND_WITH_PHONE, USER_FOUND_WITH_EMAIL, SOCIAL_SERVICE }
