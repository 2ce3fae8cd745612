/*
 * Carries out the profile card's navigation: back presses on the main activity, Flow pushes, a
 * reset to the menu and web pages.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import com.syrefen.web.showWebPage
import com.allenex.syrefen.profile.ui.card.ProfileCardNavigator
import com.allenex.syrefen.profile.ui.edit.EditProfile
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.menu.MenuKey
import flow.Flow

internal class ProfileCardRouter(private val context: Context,
                                 private val eventId: Long) : ProfileCardNavigator {

    override fun close() {
        MainActivity.get(context).onBackPressed()
    }

    override fun editProfile() {
        // Pushes the edit screen in menu mode for the event id this router was built with.
        Flow.get(context).set(EditProfileKey(eventId, EditProfile.Mode.MENU))
    }

    override fun closeToMenu() {
        MenuKey.resetToMenu(Flow.get(context))
    }

    override fun openUrl(url: String) {
        showWebPage(context, url)
    }
}
