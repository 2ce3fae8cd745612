package com.allenex.syrefen

import android.app.Application

/**
 * The app's process: it builds the component, which starts Koin and the app-wide services.
 */
class SyrefenApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppComponent(this)
    }
}
