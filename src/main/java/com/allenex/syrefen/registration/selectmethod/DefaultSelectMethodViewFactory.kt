/*
 * Builds the select-method layout, gives it its toolbar and navigation presenters, then its
 * presenter. It reads the social keys from Koin properties and registers one factory for each
 * social button. The factories run only on a button's first click. The presenter gets a model
 * built from the registration info and navigation, plus a callback that hides the layout's
 * progress.
 */
package com.allenex.syrefen.registration.selectmethod

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.registration.selectmethod.social.FacebookAuthMethod
import com.allenex.syrefen.registration.selectmethod.social.VkAuthMethod
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import org.koin.core.KoinComponent

/**
 * Builds the select-method screen. The social buttons are always offered; without an application
 * key ("NO_ID") their methods report that the network is not set up.
 */
internal class DefaultSelectMethodViewFactory : SelectMethodViewFactory, KoinComponent {

    override fun createView(
        context: Context,
        info: RegistrationInfo2,
        toolbarPresenter: ToolbarPresenter,
        navigationPresenter: NavigationPresenter,
        router: SelectMethodRouter,
        navigation: RegistrationNavigation
    ): View = SelectMethodLayout(context).apply {
        setToolbarPresenter(toolbarPresenter)
        setNavigationPresenter(navigationPresenter)
        // Inside apply, hideProgress refers to this layout. The presenter is set before the view
        // is returned, which meets its lateinit rule.
        presenter = SelectMethodPresenter(context, AuthSelectMethodModel(info, navigation), router) { hideProgress() }

        // getProperty returns NO_ID when the property is missing, so NO_ID marks a key that is not
        // configured.
        val facebookKey = getKoin().getProperty(FACEBOOK_KEY, NO_ID)
        val vkKey = getKoin().getProperty(VK_KEY, NO_ID)
        addSocialMethod(R.id.authSelectMethodFacebookButton) {
            // Facebook gets a flag that is true only when a key was configured.
            FacebookAuthMethod(NavigationHost.from(context), it, facebookKey != NO_ID)
        }
        // VK gets the key itself together with the NO_ID marker.
        addSocialMethod(R.id.authSelectMethodVkButton) { VkAuthMethod(vkKey, NavigationHost.from(context), it, NO_ID) }
    }

    private companion object {
        const val NO_ID = "NO_ID"
        const val FACEBOOK_KEY = "app.key.facebook"
        const val VK_KEY = "app.key.vk"
    }
}
