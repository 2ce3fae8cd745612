/*
 * Adapts the Facebook SDK login to the SocialAuthMethod contract and reports each outcome to the
 * SocialAuthListener. The host calls init to register this object with LoginManager through its
 * callback manager, then login to start the flow. It must pass activity results to
 * onActivityResult so the callback manager can dispatch onSuccess, onCancel or onError, and
 * release unregisters the callback. When appIdSet is false, the SDK calls are skipped and login
 * reports an error instead.
 */
package com.allenex.syrefen.registration.selectmethod.social

import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.syrefen.net.isConnected
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod.SocialAuthListener
import com.allenex.syrefen.ui.screen.navigation.NavigationHost

internal class FacebookAuthMethod(
        private val activityService: NavigationHost,
        private val listener: SocialAuthListener,
        private val appIdSet: Boolean) : SocialAuthMethod, FacebookCallback<LoginResult> {

    /**
     * Links LoginManager results to this callback, and results reach it through onActivityResult.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCancel() {
        listener.onCancel()
    }

    override fun init() {
        if (appIdSet) {
            LoginManager.getInstance().registerCallback(callbackManager, this)
        }
    }

    override fun login() {
        val connectivityManager = ContextCompat.getSystemService(activityService.activity, ConnectivityManager::class.java)

        // Connectivity is checked first, so with no network the error is reported even when the
        // App ID is set.
        when {
            !isConnected(connectivityManager) ->
                listener.onError(IllegalStateException("Network is not available"))

            appIdSet -> {
                // Clears any current Facebook access token and profile, so each call starts a new
                // login.
                LoginManager.getInstance().logOut()
                LoginManager.getInstance().logInWithReadPermissions(activityService.activity,
                        listOf("public_profile", "email"))
            }

            else ->
                listener.onError(IllegalStateException("Facebook App ID is not set"))
        }
    }

    override fun release() {
        if (appIdSet) {
            LoginManager.getInstance().unregisterCallback(callbackManager)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (appIdSet) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSuccess(result: LoginResult?) {
        val accessToken = result?.accessToken

        // A success without a token string becomes an error rather than an empty token.
        if (accessToken != null && accessToken.token != null) {
            listener.onSuccess(SocialAuthToken("facebook", accessToken.token, accessToken.userId, null))
        } else {
            listener.onError(IllegalStateException("Facebook auth is successful, but no token received"))
        }
    }

    override fun onError(error: FacebookException?) {
        // FacebookException is a Throwable, so the else branch runs only for null and gives a
        // Throwable with a null message.
        if (error is Throwable) {
            listener.onError(error)
        } else {
            listener.onError(Throwable(error?.message))
        }
    }
}
