/*
 * Handles the two exits of the welcome screen: going on to profile editing, or closing.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import com.allenex.syrefen.profile.ui.edit.EditProfile
import com.allenex.syrefen.registration.welcome.WelcomeCallbacks
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.profile.EditProfileKey
import flow.Direction
import flow.Flow

internal class WelcomeNavigator(
    private val context: Context,
    private val eventId: Long
) : WelcomeCallbacks {

    override fun proceed() {
        // replaceTop swaps the welcome key for the edit-profile key in onboarding mode, so back
        // from editing skips the welcome screen.
        Flow.get(context).replaceTop(EditProfileKey(eventId, EditProfile.Mode.ONBOARDING), Direction.FORWARD)
    }

    /**
     * Closing hands off to the activity's onBackPressed and leaves the history unchanged
     * here.
     */
    override fun close() {
        MainActivity.get(context).onBackPressed()
    }

}
