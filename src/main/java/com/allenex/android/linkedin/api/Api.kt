/*
 * Runs LinkedIn OAuth sign-in over OkHttp and Gson. buildAuthUrl creates the authorization page
 * address; authorize then trades the returned code for an access token. With that token it fetches
 * the member id and primary email at the same time, and combines all three into an AuthResult.
 * Every network step runs on the IO dispatcher.
 */
package com.allenex.android.linkedin.api

import com.google.gson.Gson
import com.allenex.android.linkedin.LinkedInSdk
import com.allenex.android.linkedin.auth.AuthResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

private const val API_URL = "https://api.linkedin.com/v2"
private const val OAUTH_URL = "https://www.linkedin.com/oauth/v2"

/**
 * HttpUrl's builder encodes each query value, and getAccessToken sends the same redirect URI again
 * when it exchanges the code.
 */
fun buildAuthUrl(config: LinkedInSdk.Config, scope: String): String {
    return "$OAUTH_URL/authorization".toHttpUrl()
            .newBuilder()
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", config.clientId)
            .addQueryParameter("redirect_uri", config.redirectUri)
            .addQueryParameter("scope", scope)
            .build()
            .toString()
}


suspend fun authorize(config: LinkedInSdk.Config, authCode: String): AuthResult = withContext(Dispatchers.IO) {
	// Reuses the client configured on LinkedInSdk if there is one, otherwise falls back to a
	// default client.
	val client = LinkedInSdk.httpClient ?: OkHttpClient()
	val accessToken = getAccessToken(client, config, authCode)

	// The token must be fetched first because both lookups need it; after that the two requests
	// run concurrently.
	val userId = async { getUserId(client, accessToken) }
	val email = async { getEmail(client, accessToken) }

	AuthResult(accessToken, userId.await(), email.await())
}

/**
 * Posts the code and client credentials as a form, and returns only the parsed access_token value.
 */
private suspend fun getAccessToken(client: OkHttpClient, config: LinkedInSdk.Config, authCode: String): String? = withContext(Dispatchers.IO) {
	val body = FormBody.Builder()
			.add("grant_type", "authorization_code")
			.add("code", authCode)
			.add("redirect_uri", config.redirectUri)
			.add("client_id", config.clientId)
			.add("client_secret", config.clientSecret)
			.build()

	val request = Request.Builder()
			.url("$OAUTH_URL/accessToken")
			.post(body)
			.build()

	val call = client.newCall(request)

	val reply = call.await()
	val dto = Gson().fromJson(reply.body?.string(), AccessToken::class.java)

	dto.value
}

private suspend fun getUserId(client: OkHttpClient, accessToken: String?): String? = withContext(Dispatchers.IO) {
	val request = Request.Builder()
			.url("$API_URL/me?fields=id")
			.addHeader("Authorization", "Bearer $accessToken")
			.get()
			.build()

	val call = client.newCall(request)
	val reply = call.await()

	val dto = Gson().fromJson(reply.body?.string(), UserId::class.java)

	dto.id
}

private suspend fun getEmail(client: OkHttpClient, accessToken: String?): String? = withContext(Dispatchers.IO) {
	// Any failure here, whether network or parsing, yields a null email, so authorize still
	// completes; errors from getUserId propagate instead.
	try {
		val url = "$API_URL/clientAwareMemberHandles?q=members" + "&projection=(elements*(primary,type,handle~))"

		val request = Request.Builder()
				.url(url)
				.addHeader("Authorization", "Bearer $accessToken")
				.get()
				.build()

		val call = client.newCall(request)
		val reply = call.await()

		val dto = Gson().fromJson(reply.body?.string(), Contact::class.java)
		// Takes the first element typed EMAIL, giving null when there is none.
		val contact = dto.elements.firstOrNull { it.type == "EMAIL" }

		contact?.handle?.emailAddress
	} catch (e: Throwable) {
		null
	}
}
