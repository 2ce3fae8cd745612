package com.allenex.syrefen.profile.ui.info

/**
 * The personal-info screen: the text the event keeps for the signed-in attendee.
 */
object PersonalInfo {

    /**
     * ONBOARDING: shown right after sign-in, on the way to the welcome screen; MENU: opened from
     * the menu.
     */
    enum class Mode {
        MENU,
        ONBOARDING
    }
}
