/*
 * Supplies the welcome screen with onboarding text for an event and decides whether that screen
 * can be skipped. The repositories come from Koin injection. canSkip resolves the event's profile,
 * loads its field values together with the event's profile field settings, and asks
 * FieldsFilledChecker whether every field group already has a filled field. getOnboardingInfo
 * follows the event's current locale and loads the matching strings.
 */
package com.allenex.syrefen.registration.welcome

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.EventStrings.OnboardingInfo
import com.allenex.syrefen.db.sqldelight.ProfileFields
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.profile.data.FieldValue
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.profile.data.ProfilesRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.koin.core.KoinComponent
import org.koin.core.inject

class WelcomeModel(private val eventId: Long) : WelcomeDataSource, KoinComponent {

    private val contentInfo: ContentInfo by inject()

    private val profiles: ProfilesRepository by inject()

    private val profileSettings: ProfileSettingsRepository by inject()

    private val eventStrings: EventStringsRepository by inject()

    override fun canSkip(): Single<Boolean> {
        // Only the first result is kept; if the profile id stream completes without emitting,
        // firstOrError fails with NoSuchElementException.
        return profiles.getProfileId(eventId).flatMapSingle { profileId ->
            Single.zip(
                profiles.fetchFieldValues(profileId),
                profileSettings.getFields(eventId),
                FieldsFilledChecker
            )
        }.firstOrError()
    }

    override fun getOnboardingInfo(): Observable<OnboardingInfo> {
        // Each locale emission reloads the strings, and any error in the chain is replaced by an
        // empty OnboardingInfo, after which the stream completes.
        return contentInfo.currentLocale(eventId)
            .flatMapSingle { eventStrings.getStrings(eventId, it) }
            .map(OnboardingInfoExtractor)
            .onErrorReturnItem(OnboardingInfo())
    }

    private object OnboardingInfoExtractor : Function<EventStrings, OnboardingInfo> {
        override fun apply(strings: EventStrings): OnboardingInfo {
            return strings.onboardingInfo ?: OnboardingInfo()
        }
    }

    private object FieldsFilledChecker : BiFunction<List<FieldValue<*>>, List<ProfileFields>, Boolean> {
        override fun apply(values: List<FieldValue<*>>, fields: List<ProfileFields>): Boolean {
            return allFieldsFilled(values, fields)
        }

        private fun allFieldsFilled(values: List<FieldValue<*>>, fields: List<ProfileFields>): Boolean {
            // Fields that share a groupId form one group, and one non-empty matching value per
            // group is enough. For fields A and B in group 1 and C in group 2, a filled A with an
            // empty C gives false. With no fields at all, the result is true.
            val groups = fields.groupBy { it.groupId }.values

            return groups.all { group ->
                group.any { field ->
                    values.any { it.fieldId == field.id && !it.isEmpty }
                }
            }
        }
    }
}
