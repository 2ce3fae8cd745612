/*
 * Runs the whole app under Robolectric, with the real application class and a fixed screen size,
 * to check that content edited on the server reaches a running app. The test reads the settings
 * and schedule files through the organiser calls, then writes edited copies and changes one
 * attendee's company. It then signs in and walks the menu, attendees and schedule screens, waiting
 * for each new text. The finally block writes both files back and sets the attendee's company
 * again, so later tests see that content.
 */
package com.allenex.syrefen.services.event

import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.ui.menu.MenuKey
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The event's content changes on the server after the app downloaded it: while the app is in the foreground, its
 * update (on the sign-in, then every few minutes) brings a menu title, a session's title and an attendee's company in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentUpdateTest {

    /**
     * One client serves every organiser call.
     */
    private val http = OkHttpClient()

    /** The stand-in server's organiser console: reads a content file, or replaces it (or an attendee's fields) with [body]. */
    private fun organiser(path: String, body: String? = null): String =
        http.newCall(Request.Builder().url("https://api.example/admin/$path")
            .apply { if (body != null) put(body.toRequestBody("application/json".toMediaType())) }.build())
            .execute().use { it.body!!.string() }

    /**
     * Parses the JSON, finds the first entry of list whose "id" string matches, and sets that
     * entry's English title. It returns the JSON text, and first throws if no entry matches.
     */
    private fun String.edit(list: String, id: String, title: String) = JsonParser.parseString(this).asJsonObject.apply {
        getAsJsonArray(list).map { it.asJsonObject }.first { it["id"].asString == id }.getAsJsonObject("title").addProperty("en", title)
    }.toString()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun contentChangedOnTheServerShowsInTheRunningApp() {
        val app = AppRun().start().openEvent()
        // Both files are read before any edit, so finally can write back exactly what was there.
        val settings = organiser("settings.json")
        val schedule = organiser("schedule.json")
        try {
            organiser("settings.json", settings.edit("components", "2", "Speakers and hosts"))
            organiser("schedule.json", schedule.edit("sessions", "2", "Opening keynote: the next year"))
            // Only the company field is sent for attendee 11.
            organiser("attendees/11", JsonObject().apply { addProperty("company", "Adventure Works") }.toString())

            app.pinSignIn("Sokolov", "Dmitry Sokolov", "dmitry@mail.example")
            app.waitFor("the menu item's new title") { "Speakers and hosts" in app.texts() }
            app.tap("Attendees")
            app.waitFor("the attendee's new company") { "Adventure Works, CTO" in app.texts() }
            // Back returns to the menu, and the wait makes sure the menu is on top before the next
            // tap.
            app.activity.onBackPressed()
            app.waitFor("the menu") { app.top() is MenuKey }
            app.tap("Schedule")
            // Opening the schedule shows the tag choice first, and Skip moves past it to the
            // sessions.
            app.waitFor("the schedule's tags") { "Skip" in app.texts() }
            app.tap("Skip")
            app.waitFor("the session's new title") { app.texts().any { "Opening keynote: the next year" in it } }
        } finally {
            // Restores run even when a wait fails, so the server content does not stay edited.
            organiser("settings.json", settings)
            organiser("schedule.json", schedule)
            organiser("attendees/11", JsonObject().apply { addProperty("company", "Northwind") }.toString())
        }
    }
}
