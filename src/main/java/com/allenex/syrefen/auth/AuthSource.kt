package com.allenex.syrefen.auth

/**
 * The place in the app that asked for sign-in.
 */
enum class AuthSource { EVENT_OPEN, PROFILE, FEED, WEBVIEW, MEETINGS, QUESTIONS }
