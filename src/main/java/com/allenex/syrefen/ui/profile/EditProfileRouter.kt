/*
 * Carries out the edit-profile screen's navigator requests. Each one becomes a Flow history
 * change, a main-activity call or a web page. Flow and MainActivity are looked up from the stored
 * context on every call, so that context must belong to the activity that hosts Flow. The event id
 * given at construction is passed on only to the hide-profile key.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import com.syrefen.web.showWebPage
import com.allenex.syrefen.country.ui.selection.CountrySelection
import com.allenex.syrefen.profile.ui.edit.EditProfileNavigator
import com.allenex.syrefen.ui.CountrySelectorKey
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.menu.MenuKey
import flow.Direction
import flow.Flow

internal class EditProfileRouter(
    private val context: Context,
    private val eventId: Long
) : EditProfileNavigator {

    /**
     * Closing does not remove this screen from the history; it only turns off navigation on the
     * main activity.
     */
    override fun close() {
        MainActivity.get(context).setNavigationEnabled(false)
    }

    override fun showCountrySelector() {
        Flow.get(context).set(CountrySelectorKey(CountrySelection()))
    }

    // Drops the edit screen when it sits on top of a non-empty back stack.
    override fun popEditProfile() {
        Flow.get(context).apply {
            if (history.size() > 1 && history.top<Any>() is EditProfileKey) {
                // The pop keeps every entry below the edit screen, and moving backward makes the
                // change act as a return.
                setHistory(history.buildUpon().pop(1).build(), Direction.BACKWARD)
            }
        }
    }

    override fun restartActivity() {
        androidx.core.app.ActivityCompat.recreate(MainActivity.get(context))
    }

    override fun openUrl(url: String) {
        showWebPage(context, url)
    }

    override fun showNotificationSettings(email: String, phone: String) {
        Flow.get(context).set(NotificationsSettingsKey(email, phone))
    }

    override fun showMenu() {
        Flow.get(context).replaceHistory(MenuKey(), Direction.FORWARD)
    }

    override fun showHideProfile() {
        Flow.get(context).set(HideProfileKey(eventId))
    }
}
