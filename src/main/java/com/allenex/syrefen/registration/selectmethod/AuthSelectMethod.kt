package com.allenex.syrefen.registration.selectmethod

/**
 * The select-method screen: the attendee types a name, and the search decides what follows.
 */
internal object AuthSelectMethod {

    enum class Action {
        /** Nobody found and the event takes new attendees. */
        SHOW_SIGN_UP,
        /** Nobody found and the event takes no sign-ups. */
        SHOW_USER_NOT_FOUND_ERROR,
        /** Attendees found: the attendee picks themselves. */
        SHOW_SEARCH_RESULT
    }
}
