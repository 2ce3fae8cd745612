package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.base.RegRouter

interface SelectMethodRouter : RegRouter {

    /**
     * Nobody has the typed name: the sign-up starts with it.
     */
    fun showSignUp(name: String)

    fun showSearchResults(name: String, users: List<ProfileSearchItem>)

    /**
     * Goes on once the organisers have let the attendee in.
     */
    fun proceed()
}
