package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.db.sqldelight.FieldGroup
import com.allenex.syrefen.db.sqldelight.FieldKey
import com.allenex.syrefen.db.sqldelight.FieldValue
import com.allenex.syrefen.db.sqldelight.GroupValue
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupQueries
import com.allenex.syrefen.db.sqldelight.ProfileFieldQueries
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.data.ContentLocale
import com.allenex.syrefen.dbmapping.ProfileSettingsData
import com.squareup.sqldelight.f_2.b
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.u
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.v0

class DefaultProfileSettingsRepository(
    private val contentInfo: ContentInfo,
    private val locales: EventLocaleRepository,
    private val profileFields: ProfileFieldQueries,
    private val profileFieldGroups: ProfileFieldGroupQueries
) : ProfileFieldDao {
    /**
     * Lookups use only the language code of the current locale, not the whole locale.
     */
    override fun getFieldValues(eventId: Long): u<List<GroupValue>> =
        contentInfo.getCurrentLocale(eventId)
            .e(GroupsLocaleExtractor)
            .d { lang ->
                u.b { profileFieldGroups.selectGroups(eventId, lang).executeAsList() }
            }

    override fun getFieldKeys(eventId: Long): u<List<FieldKey>> =
        contentInfo.getCurrentLocale(eventId)
            .e(FieldsLocaleExtractor)
            .d { lang -> u.b { profileFields.selectFieldKeys(eventId, lang).executeAsList() } }

    override fun getFieldGroups(eventId: Long): u<List<FieldGroup>> =
        contentInfo.getCurrentLocale(eventId)
            .e(OptionsLocaleExtractor)
            .d { lang -> u.b { profileFields.selectFieldGroups(eventId, lang).executeAsList() } }

    override fun groups(eventId: Long): Flow<List<GroupValue>> =
        kotlinx.coroutines.flow.d.a(
            locales.observeLocale(eventId).flatMapLatest { locale ->
                profileFieldGroups.selectGroups(eventId, locale)
                    .asFlow()
                    .mapToList(v0.b())
            }
        )

    override fun attendeeDetailsFields(eventId: Long): Flow<List<FieldValue>> =
        kotlinx.coroutines.flow.d.a(
            locales.observeLocale(eventId).flatMapLatest { locale ->
                profileFields.selectAttendeeDetailsFields(eventId, locale)
                    .asFlow()
                    .mapToList(v0.b())
            }
        )

    override fun save(
        eventId: Long,
        locale: String,
        model: List<ProfileFieldGroup>
    ): Completable {
        // Nothing is written until subscription, and each subscription repeats the whole save.
        return Completable.fromAction {
            // Mapped once so both transactions write from the same data.
            val valueData = model.mapToFieldsData()
            // Each table is replaced in its own transaction, field values first. If the group
            // transaction fails, the new field values stay stored.
            profileFields.transaction(
                body = SaveFieldValues(this, eventId, locale, valueData)
            )
            profileFieldGroups.transaction(
                body = SaveGroupValues(this, eventId, locale, valueData)
            )
        }
    }

    // Replaces the stored field values of the event and locale with the given ones.
    private class SaveFieldValues(
        private val repository: DefaultProfileSettingsRepository,
        private val eventId: Long,
        private val locale: String,
        private val data: ProfileSettingsData
    ) : (b) -> Unit {
        override fun invoke(tx: b) {
            // Deleting first means rows from an earlier save for this event and locale never
            // survive. An empty model leaves no field rows at all.
            repository.profileFields.delete(eventId, locale)
            data.fields.forEach(repository.profileFields::insert)
        }
    }

    // Replaces the stored groups of the event and locale with the given ones.
    private class SaveGroupValues(
        private val repository: DefaultProfileSettingsRepository,
        private val eventId: Long,
        private val locale: String,
        private val data: ProfileSettingsData,
    ) : (b) -> Unit {
        override fun invoke(tx: b) {
            // Same delete-then-insert rule as for fields, so an empty model clears the stored
            // groups.
            repository.profileFieldGroups.delete(eventId, locale)
            data.groups.forEach(repository.profileFieldGroups::insert)
        }
    }

    /**
     * All three extractors reduce a locale to its language code in the same way.
     */
    private object GroupsLocaleExtractor : Function<ContentLocale, String> {
        override fun apply(locale: ContentLocale): String = locale.languageCode()
    }

    private object FieldsLocaleExtractor : Function<ContentLocale, String> {
        override fun apply(locale: ContentLocale): String = locale.languageCode()
    }

    private object OptionsLocaleExtractor : Function<ContentLocale, String> {
        override fun apply(locale: ContentLocale): String = locale.languageCode()
    }
}
