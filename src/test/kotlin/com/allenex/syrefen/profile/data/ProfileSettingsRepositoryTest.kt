/*
 * Checks DefaultProfileSettingsRepository against an SQLDelight database that is installed in
 * DatabaseHolder. The repository is given a ContentInfo whose currentLocale emits "ru-RU" and an
 * EventLocaleRepository built with answering and no handlers. One save for event 7 is read back as
 * groups and as field keys, and a second save of the same group with no fields leaves no fields.
 */
package com.allenex.syrefen.profile.data

import android.app.Application
import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.profile.ui.answering
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileSettingsRepositoryTest {

    /**
     * A null database name gives AndroidSqliteDriver an in-memory database, created fresh for each
     * test instance.
     */
    private val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, RuntimeEnvironment.getApplication(), null))
    private val settings: ProfileSettingsRepository = DefaultProfileSettingsRepository(
        answering<ContentInfo>("currentLocale" to { _ -> Observable.just("ru-RU") }),
        answering<EventLocaleRepository>(),
        db.profileFieldQueries(),
        db.profileFieldGroupQueries()
    )

    /**
     * Every call builds the same group, "main" at position 1, so a later save replaces the earlier
     * one's group.
     */
    private fun group(vararg fields: ProfileFieldGroup.ProfileField) =
        ProfileFieldGroup("main", "Main", "person", 1, fields.toList())

    @Test
    fun savedFieldGroupsAreReadBackInTheCurrentLanguageAndReplacedOnTheNextSave() {
        settings.saveFields(7, "ru", listOf(group(
            ProfileFieldGroup.ProfileField("firstName", "firstName", "Имя", canBeHiddenSwitchVisible = false, position = 1),
            ProfileFieldGroup.ProfileField("phone", "phone", "Телефон", canBeHiddenSwitchVisible = true, position = 2)
        ))).blockingAwait()

        assertEquals(listOf("main" to "Main"), settings.getFieldGroups(7).blockingGet().map { it.id to it.title })
        // Each label comes back together with its own hide-switch flag, in position order.
        assertEquals(listOf("Имя" to false, "Телефон" to true),
            settings.getFieldKeys(7).blockingGet().map { it.label to it.canBeHiddenSwitchVisible })

        // Saving the group again with no fields replaces the stored fields instead of merging
        // them, so both earlier field ids are gone.
        settings.saveFields(7, "ru", listOf(group())).blockingAwait()
        assertEquals(emptyList<String>(), settings.getFields(7).blockingGet().map { it.id })
    }
}
