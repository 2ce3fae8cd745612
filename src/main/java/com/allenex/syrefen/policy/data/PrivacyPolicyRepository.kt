/*
 * Stores whether the policy was accepted in a private SharedPreferences file, and serves the
 * policy's title and text from string resources.
 */
package com.allenex.syrefen.policy.data

import android.content.Context
import android.content.res.Resources
import io.reactivex.Single
import ru.community.kvalter2017.R

/**
 * The app's privacy policy and whether the user has accepted it. The acceptance is kept across
 * launches.
 */
class PrivacyPolicyRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * False until accept has been called; nothing in this class clears it.
     */
    val isAccepted: Boolean
        get() = preferences.getBoolean(KEY_ACCEPTED, false)

    fun accept() {
        // apply writes to disk in the background, while isAccepted sees the new value at once.
        preferences.edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    /**
     * The string is read when the Single is subscribed, on the subscriber's thread.
     */
    fun getAppPrivacyPolicy(resources: Resources): Single<String> =
            Single.fromCallable { resources.getString(R.string.privacy_policy_text) }

    fun getPolicyTitle(resources: Resources): Single<String> =
            Single.fromCallable { resources.getString(R.string.privacy_policy_title) }

    private companion object {
        const val PREFERENCES = "privacy_policy"
        const val KEY_ACCEPTED = "accepted"
    }
}
