/*
 * Registers the privacy policy's repository and view factory with Koin.
 */
package com.allenex.syrefen.policy

import android.content.Context
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.policy.ui.PrivacyPolicy
import com.allenex.syrefen.policy.ui.PrivacyPolicyPresenter
import com.allenex.syrefen.policy.ui.PrivacyPolicyView
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val privacyPolicyModule = module {

    // One repository for the whole app, built with the application context.
    single { PrivacyPolicyRepository(androidContext()) }

    single<PrivacyPolicy.ViewFactory> {
        object : PrivacyPolicy.ViewFactory {
            /**
             * Each call builds a new presenter around the caller's navigators. The repository and
             * CurrentEventStore are resolved by type, and the view gets the same repository to
             * load the text.
             */
            override fun createView(context: Context, authNavigator: AuthNavigator, navigator: PrivacyPolicy.Navigator, titleRes: Int?) =
                    PrivacyPolicyView(context, PrivacyPolicyPresenter(get(), get(), authNavigator, navigator), get(), titleRes)
        }
    }
}
