package com.allenex.syrefen.profile.ui.edit

object EditProfile {

    /**
     * MENU: opened from the profile card; ONBOARDING: opened while the user signs up.
     */
    enum class Mode {
        MENU,
        ONBOARDING
    }
}
