/*
 * Keeps the application, event and user properties in one map, mirrors each value to the backend
 * as it is set, and attaches a copy of that map to every action it sends. Actions pass only while
 * the tracking flag is on, but launch and session start skip that check. Properties should be set
 * before a send, because each send copies the map as it stands at that moment.
 */
package com.allenex.syrefen.analytics

import com.allenex.syrefen.logging.Logger

/**
 * The app's analytics: it keeps the application, event and user properties and sends each tracked
 * action, with them, to the [backend].
 */
class Analytics(private val backend: AnalyticsBackend) {

    enum class AttendeeRole {
        ATTENDEE,
        SPEAKER
    }

    /**
     * Insertion-ordered map of every property set so far. A null value is stored as well, so
     * setting the event id to null keeps the key with a null value instead of removing it.
     */
    private val properties = LinkedHashMap<String, Any?>()

    /**
     * Starts false, so any action sent before startTracking is logged and dropped.
     */
    private var tracking = false

    fun setApplicationId(id: Long) = set("applicationId", id)

    fun setApplicationName(name: String) = set("applicationName", name)

    fun setServerUrl(url: String) = backend.setServerUrl(url)

    fun setEventId(id: Long?) = set("eventId", id)

    fun setEventName(name: String?) = set("eventName", name)

    fun setTestEvent(isTest: Boolean?) = set("testEvent", isTest)

    fun setAuthorized(authorized: Boolean) = set("authorized", authorized)

    /**
     * The backend gets a copy, so later set calls do not change the map it already holds.
     */
    fun startSession() = backend.startSession(HashMap(properties))

    fun endSession() = backend.endSession()

    /**
     * Actions are sent only between startTracking and stopTracking, i.e. while the app is in the
     * foreground; launch is sent always.
     */
    fun startTracking() {
        tracking = true
    }

    fun stopTracking() {
        tracking = false
    }

    fun trackLaunch() = backend.send("Launch", HashMap(properties))

    fun track(action: String) = send(action)

    fun trackScreen(screenName: String) = send("Screen: $screenName")

    fun trackAppeared() = send("Menu")

    fun trackMenuItem(title: String) = send("Menu: \"$title\"")

    fun trackPoll(title: String) = send("Poll: \"$title\"")

    fun logPoll(name: String) = send("Session Poll: \"$name\"")

    /**
     * A null title is sent as empty quotes, giving Poll Notification: "".
     */
    fun sendTriggerPoll(title: String?) = send("Poll Notification: \"${title.orEmpty()}\"")

    fun trackEventUpdate() = send("Event Update")

    fun trackProfileHidden() = send("Profile Hidden")

    fun trackAuthLoggedOut() = send("Logged Out")

    fun logSearch() = send("Schedule Search")

    /**
     * SPEAKER gives "Speaker Search" and ATTENDEE gives "Attendee Search"; every other role-based
     * action is labelled the same way.
     */
    fun trackSearch(role: AttendeeRole) = send("${role.label()} Search")

    fun reportName(name: String) = send("Attendee Info: \"$name\"")

    fun trackAddToFavorites(role: AttendeeRole, name: String, source: String) =
        send("${role.label()} Added To Favorites: \"$name\"", source)

    fun trackRemoveFromFavorites(role: AttendeeRole, name: String, source: String) =
        send("${role.label()} Removed From Favorites: \"$name\"", source)

    fun logFavorite(title: String, source: String) = send("Session Added To Favorites: \"$title\"", source)

    fun logRemoveFavorite(title: String, source: String) = send("Session Removed From Favorites: \"$title\"", source)

    private fun AttendeeRole.label() = if (this == AttendeeRole.SPEAKER) "Speaker" else "Attendee"

    /**
     * Updates the local map and the backend together, so the attributes of later sends match what
     * the backend was told.
     */
    private fun set(key: String, value: Any?) {
        properties[key] = value
        backend.setProperty(key, value)
    }

    private fun send(action: String, source: String? = null) {
        if (!tracking) {
            Logger.d("Analytics", "Not tracking, dropped: %s", action)
            return
        }
        // Copied for each send, so the source key added below never stays in the shared
        // properties. A source given here overrides a property also named source, but only for
        // this action.
        val attributes = HashMap(properties)
        if (source != null) attributes["source"] = source
        backend.send(action, attributes)
    }
}
