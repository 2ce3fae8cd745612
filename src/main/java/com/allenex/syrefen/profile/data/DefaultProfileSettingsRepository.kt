/*
 * Reads and stores an event's profile field groups and fields through SQLDelight queries keyed by
 * event id and locale. One-shot reads take the first locale from ContentInfo, cut it to the part
 * before the first hyphen and run the query inside a Single. Observed reads follow
 * EventLocaleRepository and switch to a fresh query flow whenever the locale changes. Saving maps
 * the model once, then replaces the fields and then the groups, each table in its own transaction.
 */
package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.db.sqldelight.AttendeeDetailField
import com.allenex.syrefen.db.sqldelight.EditProfileFields
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.db.sqldelight.ProfileFields
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupQueries
import com.allenex.syrefen.db.sqldelight.ProfileFieldQueries
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.dbmapping.ProfileSettingsData
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Implements ProfileFieldDao; the nested transaction bodies reach the query objects through a
 * reference to this repository.
 */
class DefaultProfileSettingsRepository(
    private val contentInfo: ContentInfo,
    private val locales: EventLocaleRepository,
    private val profileFields: ProfileFieldQueries,
    private val profileFieldGroups: ProfileFieldGroupQueries
) : ProfileFieldDao {
    /**
     * Only the first emitted locale is used; if that stream completes without one, firstOrError
     * fails the Single. The query runs on subscription, on whatever scheduler the caller chooses.
     */
    override fun getFieldGroups(eventId: Long): Single<List<ProfileFieldGroupEntity>> =
        contentInfo.currentLocale(eventId).firstOrError()
            .map(GroupsLocaleExtractor)
            .flatMap { lang ->
                Single.fromCallable { profileFieldGroups.profileFieldGroups(eventId, lang).executeAsList() }
            }

    override fun getFieldKeys(eventId: Long): Single<List<EditProfileFields>> =
        contentInfo.currentLocale(eventId).firstOrError()
            .map(FieldsLocaleExtractor)
            .flatMap { lang -> Single.fromCallable { profileFields.editProfileFields(eventId, lang).executeAsList() } }

    override fun getFields(eventId: Long): Single<List<ProfileFields>> =
        contentInfo.currentLocale(eventId).firstOrError()
            .map(OptionsLocaleExtractor)
            .flatMap { lang -> Single.fromCallable { profileFields.profileFields(eventId, lang).executeAsList() } }

    /**
     * flatMapLatest drops the previous locale's query flow when a new locale arrives. The
     * SQLDelight flow re-runs the query on table changes, and distinctUntilChanged skips lists
     * equal to the last one. The locale is passed as emitted, without the hyphen cut of the
     * one-shot reads.
     */
    override fun observeFieldGroups(eventId: Long): Flow<List<ProfileFieldGroupEntity>> =
        locales.observeLocale(eventId).flatMapLatest { locale ->
            profileFieldGroups.profileFieldGroups(eventId, locale)
                .asFlow()
                .mapToList(Dispatchers.IO)
        }.distinctUntilChanged()

    override fun observeFields(eventId: Long): Flow<List<AttendeeDetailField>> =
        locales.observeLocale(eventId).flatMapLatest { locale ->
            profileFields.attendeeDetailsField(eventId, locale)
                .asFlow()
                .mapToList(Dispatchers.IO)
        }.distinctUntilChanged()

    override fun saveFields(
        eventId: Long,
        locale: String,
        model: List<ProfileFieldGroup>
    ): Completable {
        // Nothing runs until the Completable is subscribed. The two transactions are separate, so
        // a failure in the group transaction leaves the already committed field rows in place.
        return Completable.fromAction {
            val valueData = model.mapToFieldsData(eventId, locale)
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
    ) : (Transacter.Transaction) -> Unit {
        override fun invoke(tx: Transacter.Transaction) {
            // Deleting first makes the save a replacement: rows for this event and locale that are
            // absent from data do not survive.
            repository.profileFields.delete(eventId, locale)
            data.fields.forEach(repository.profileFields::save)
        }
    }

    // Replaces the stored groups of the event and locale with the given ones.
    private class SaveGroupValues(
        private val repository: DefaultProfileSettingsRepository,
        private val eventId: Long,
        private val locale: String,
        private val data: ProfileSettingsData,
    ) : (Transacter.Transaction) -> Unit {
        override fun invoke(tx: Transacter.Transaction) {
            repository.profileFieldGroups.delete(eventId, locale)
            data.groups.forEach(repository.profileFieldGroups::save)
        }
    }

    /**
     * For example "en-US" becomes "en"; a locale without a hyphen is returned whole.
     */
    private object GroupsLocaleExtractor : Function<String, String> {
        override fun apply(locale: String): String = locale.substringBefore('-')
    }

    private object FieldsLocaleExtractor : Function<String, String> {
        override fun apply(locale: String): String = locale.substringBefore('-')
    }

    private object OptionsLocaleExtractor : Function<String, String> {
        override fun apply(locale: String): String = locale.substringBefore('-')
    }
}
