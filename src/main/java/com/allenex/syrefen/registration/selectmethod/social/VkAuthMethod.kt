/*
 * Adapts the VK SDK login to the SocialAuthMethod contract and passes results and failures to the
 * SocialAuthListener. init decodes appId with decryptBase64 and, if the result parses as an
 * integer, initializes VKSdk with it. login then opens the VK login for the "email" scope. The
 * host must pass activity results to onActivityResult so VKSdk calls back onResult or onError. An
 * appId equal to noId disables the SDK calls in init, login and onActivityResult.
 */
package com.allenex.syrefen.registration.selectmethod.social

import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.syrefen.decryptBase64
import com.syrefen.net.isConnected
import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod.SocialAuthListener
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError

internal class VkAuthMethod(
        private val appId: String,
        private val activityService: NavigationHost,
        private val listener: SocialAuthListener,
        private val noId: String) : SocialAuthMethod, VKCallback<VKAccessToken> {

    /**
     * Compares against the noId marker given by the caller rather than a fixed value.
     */
    private val hasValidAppId: Boolean
        get() = appId != noId

    override fun init() {
        if (hasValidAppId) {
            // Decode or parse failures leave VKSdk uninitialized: a thrown error is logged, while
            // a non-numeric result gives null without any log.
            val vkId: Int? = try {
                appId.decryptBase64().toIntOrNull()
            } catch (th: Throwable) {
                Logger.error("SocialAuth", "Unable to decrypt VK application id",  th)
                null
            }

            if (vkId != null) {
                VKSdk.customInitialize(activityService.activity.application, vkId, null)
            }
        }
    }

    /**
     * Nothing is registered in init, so there is nothing to undo here.
     */
    override fun release() {
    }

    override fun login() {
        val connectivityManager = ContextCompat.getSystemService(activityService.activity,
                ConnectivityManager::class.java)

        when {
            !isConnected(connectivityManager) ->
                listener.onError(IllegalStateException("Network is not available"))

            hasValidAppId ->
                VKSdk.login(activityService.activity, "email")

            else -> listener.onError(IllegalStateException("Vkontakte App ID is not set"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (hasValidAppId) {
            VKSdk.onActivityResult(requestCode, resultCode, data, this)
        }
    }

    override fun onResult(token: VKAccessToken?) {
        // A null token, or one with a null or empty access token string, is reported as an error.
        if (token == null || token.accessToken.isNullOrEmpty()) {
            listener.onError(IllegalStateException("Vkontakte auth is successful, but no token received"))
        } else {
            listener.onSuccess(SocialAuthToken("vk", token.accessToken, token.userId, token.email))
        }
    }

    override fun onError(error: VKError?) {
        val errorCode = error?.errorCode

        // Error code -102 is reported as a cancellation, and -101 as an ApiException with code 0
        // and the API error message; a null error falls to the else branch and gives a Throwable
        // with a null message.
        when (errorCode) {
            -102 -> listener.onCancel()
            -101 -> listener.onError(ApiException(0, error!!.apiError.errorMessage))
            else -> listener.onError(Throwable(error?.errorMessage))
        }
    }
}
