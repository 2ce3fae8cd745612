package com.syrefen.feedback

/**
 * A feedback e-mail: where it goes, its subject and the text the user starts with.
 */
class FeedbackMessage(
    val address: String,
    val subject: String,
    val message: String = ""
)
