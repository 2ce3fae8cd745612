// Stand-in for the maker's LinkedIn sign-in SDK (not published): only the settings the app's LinkedIn API calls read.
package com.allenex.android.linkedin

import okhttp3.OkHttpClient

object LinkedInSdk {

    /**
     * The shared client for LinkedIn requests; null makes each sign-in use a new default client.
     */
    @JvmStatic
    var httpClient: OkHttpClient? = null

    data class Config(val clientId: String, val clientSecret: String, val redirectUri: String)
}
