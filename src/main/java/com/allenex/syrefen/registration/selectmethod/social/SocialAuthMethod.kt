package com.allenex.syrefen.registration.selectmethod.social

import android.content.Intent

/**
 * A sign-in through a social network's SDK; the result comes to the listener.
 */
interface SocialAuthMethod {

    fun init()

    fun login()

    fun release()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface SocialAuthListener {

        fun onSuccess(result: SocialAuthResult)

        fun onError(error: Throwable)

        fun onCancel()
    }

    /**
     * The network's name (type), its access token, the user's id there and e-mail, if given.
     */
    interface SocialAuthResult {
        val type: String
        val token: String
        val userId: String
        val email: String?
    }
}
