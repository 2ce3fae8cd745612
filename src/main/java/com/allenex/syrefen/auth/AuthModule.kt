/*
 * Koin singletons for sign-in. Each get() resolves a dependency by its parameter type from the
 * graph, so the arguments of AuthServiceImpl must follow its constructor's types and order.
 */
package com.allenex.syrefen.auth

import android.provider.Settings
import com.allenex.syrefen.auth.data.AuthHistory
import com.allenex.syrefen.auth.data.AuthPreferences
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.PrefsAuthHistory
import com.allenex.syrefen.auth.data.PrefsRegistrationState
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.auth.service.AuthServiceImpl
import com.allenex.syrefen.auth.service.DefaultNavigatorFactory
import com.allenex.syrefen.auth.service.LoginRestrictions
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

/**
 * Sign-in: the credentials store, the auth service and the navigator factory. Five failed PIN
 * entries within ten minutes block the login for five minutes.
 */
val authModule = module {

    // The credentials store gets the Android context plus one dependency resolved by type.
    single<CredentialsRepository> { SecureCredentialsRepository(androidContext(), get()) }

    single<AuthPreferences> { PrefsRegistrationState(get()) }

    single<AuthHistory> { PrefsAuthHistory(get()) }

    // The arguments are a count of 5, a window of 600000 ms (ten minutes) and a block of 300000 ms
    // (five minutes).
    single { LoginRestrictions(5, TimeUnit.MINUTES.toMillis(10), TimeUnit.MINUTES.toMillis(5)) }

    single<AuthService> {
        // The first argument is the device's ANDROID_ID. orEmpty turns a null into "", so the
        // service always gets a non-null string.
        AuthServiceImpl(
            Settings.Secure.getString(androidContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // The navigator factory takes three dependencies, all resolved by type.
    single<AuthNavigatorFactory> { DefaultNavigatorFactory(get(), get(), get()) }
}
