/*
 * Keeps this device's registration on an Azure Notification Hub in step with a changing set of
 * notification tags. start() runs everything in its own IO scope. It first seeds fixed tags: the
 * package name, the platform and any configured azureTags. Separate collectors then keep the
 * locale, current-event and user tags up to date. When a hub is configured, it requests a Firebase
 * token into the token storage and checks every 30 seconds. It re-registers only when the latest
 * tags differ from the set last registered, which tagChannel holds.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import com.syrefen.TickerMode
import com.syrefen.ticker
import com.google.firebase.iid.FirebaseInstanceId
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.locale.AppLocales
import com.microsoft.windowsazure.messaging.NotificationHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalCoroutinesApi::class)
internal class NotificationSubscriptionService(
    private val context: Context,
    private val settings: AzureConfig,
    private val locales: AppLocales,
    private val preferences: CurrentEventStore,
    private val tokens: PushTokenStorage,
    private val tags: NotificationTagRepository,
    private val authService: AuthService,
) {
    companion object {
        private const val LOG_TAG = "Notifications"
    }

    /**
     * Null when the hub name or connection string is empty; start() then still maintains tags but
     * never fetches a token or registers.
     */
    private val hub = createHub(context, settings)
    /**
     * The SupervisorJob keeps a failure in one launched collector from cancelling the others.
     */
    private val scope = GlobalScope + Dispatchers.IO + SupervisorJob()
    /**
     * Starts as an empty list, so the first non-empty tag set differs from it and triggers a
     * registration.
     */
    private val tagChannel = ConflatedBroadcastChannel<Collection<NotificationTag>>(emptyList())

    fun start(): Job = scope.launch {
        val tagSet = listOf(NotificationTag(context.packageName), NotificationTag("platform-android"))
            .plus(settings.azureTags.map(::NotificationTag))

        tags.addAll(tagSet)

        // Locale tags go through replace with the language- pattern, while the event and user
        // collectors below only add or remove.
        TagFlow(locales.observeLocale())
            .onEach { tags.replace("language-.+", it) }
            .launchIn(scope)

        TickFlow(preferences.observeCurrent())
            .onEach { tags.add(NotificationTag.forEvent(it)) }
            .launchIn(scope)

        authService.authStateFlow()
            .onEach { when (it) {
                is AuthAction.LoggedIn -> tags.add(NotificationTag.forUser(it.userId))
                is AuthAction.LoggedOut -> tags.remove(NotificationTag.forUser(it.userId))
            } }
            .launchIn(scope)


        if (hub != null) {
            fetchToken()

            // Every 30 seconds, re-check the current tags and token and subscribe when the tags changed
            ticker(30 * 1000L, 0L, TickerMode.FIXED_DELAY)
                .flatMapLatest {
                    // flatMapLatest cancels the previous combine on each tick and starts a fresh
                    // one. combine emits nothing until both tags and token have emitted at least
                    // once.
                    combine(tags.observeTags(), tokens.observeToken()) { tags, token -> tags to token }
                        .map { (tags, token) ->
                            if (tags != tagChannel.value) {
                                val tagNames = tags.toTagNames()

                                Logger.info(LOG_TAG,
                                    """Subscribing to notifications:
                                      |  token: $token
                                      |  tags: ${tagNames.contentToString()}
                                    """.trimMargin()
                                )

                                // Unregistering everything first leaves the token registered with
                                // exactly the new tag set.
                                hub.unregisterAll(token)
                                hub.register(token, *tagNames)

                                // Recorded only after register returns, so a throwing registration
                                // leaves the old value and a later emission retries.
                                tagChannel.send(tags)

                                Logger.info(LOG_TAG, "Subscribed to notifications")
                            }
                        }
                        .catch {
                            Logger.error(LOG_TAG, "Unable to subscribe to notifications: ${it.message}")

                            // Emitting Unit ends this inner flow normally instead of failing the
                            // ticker pipeline, so the next tick starts over.
                            emit(Unit)
                        }
                }
                .launchIn(scope)
        }
    }

    private fun Collection<NotificationTag>.toTagNames(): Array<String> = map { it.name }.toTypedArray()

    private fun createHub(context: Context, config: AzureConfig): NotificationHub? {
        if (config.azureHub.isEmpty() || config.azureConnectionString.isEmpty()) return null

        return NotificationHub(config.azureHub, config.azureConnectionString, context)
    }

    /**
     * The token arrives asynchronously through the success listener into tokens, which feeds
     * observeToken. The try only covers exceptions thrown while starting the request.
     */
    private fun fetchToken() {
        try {
            FirebaseInstanceId
                .getInstance()
                .instanceId
                .addOnSuccessListener { tokens.setToken(it.token) }
        } catch (t: Throwable) {
            Logger.error(LOG_TAG, "Unable to get notification token, error: ${t.message}")
        }
    }
}
