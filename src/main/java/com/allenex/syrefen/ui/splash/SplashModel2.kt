/*
 * Suspending source of the splash screen's next action, plus a preparation step.
 */
package com.allenex.syrefen.ui.splash

interface SplashModel2 {
    suspend fun resolveAction(): Splash.Action
    suspend fun prepare()
}
