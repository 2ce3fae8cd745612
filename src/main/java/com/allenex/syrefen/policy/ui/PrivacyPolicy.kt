/*
 * Contracts around the privacy policy screen: building its view, and the two places it leads after
 * acceptance.
 */
package com.allenex.syrefen.policy.ui

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigator

object PrivacyPolicy {

    interface ViewFactory {

        /**
         * titleRes, when given, is shown above the policy.
         */
        fun createView(context: Context, authNavigator: AuthNavigator, navigator: Navigator, titleRes: Int?): View
    }

    /**
     * The presenter calls openEvents when no event is chosen, and openMenu when starting the
     * sign-in fails.
     */
    interface Navigator {

        fun openMenu()

        fun openEvents()
    }
}
