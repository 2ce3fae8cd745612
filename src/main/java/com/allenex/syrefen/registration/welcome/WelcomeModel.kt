package com.allenex.syrefen.registration.welcome

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.EventStrings.OnboardingInfo
import com.allenex.syrefen.db.sqldelight.ProfileFieldOptionEntity
import com.allenex.syrefen.events.EventContentInfoRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.profile.data.FieldValue
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.profile.data.ProfilesRepository
import io.reactivex.a0.c
import io.reactivex.a0.l_2
import io.reactivex.n_2
import io.reactivex.u
import org.koin.core.KoinComponent
import org.koin.core.inject

class WelcomeModel(private val eventId: Long) : WelcomeDataSource, KoinComponent {

    private val contentInfo: EventContentInfoRepository by inject()

    private val profiles: ProfilesRepository by inject()

    private val profileSettings: ProfileSettingsRepository by inject()

    private val eventStrings: EventStringsRepository by inject()

    /**
     * The profile may skip onboarding only when FieldsFilledChecker finds every field group of the
     * event filled.
     */
    override fun canSkip(): u<Boolean> {
        return profiles.getProfileCount(eventId).f { profileId ->
            u.a(
                profiles.fetchFieldValues(profileId),
                profileSettings.getFieldGroups(eventId),
                FieldsFilledChecker
            )
        }.e()
    }

    override fun getOnboardingInfo(): n_2<OnboardingInfo> {
        return contentInfo.getCurrentLanguage(eventId)
            .m { eventStrings.getEventStrings(eventId, it) }
            .g(OnboardingInfoExtractor)
            .e(OnboardingInfo())
    }

    private object OnboardingInfoExtractor : l_2<EventStrings, OnboardingInfo> {
        override fun apply(strings: EventStrings): OnboardingInfo {
            // Strings without onboarding data yield a default OnboardingInfo rather than null.
            return strings.d() ?: OnboardingInfo()
        }
    }

    private object FieldsFilledChecker : c<List<FieldValue<*>>, List<ProfileFieldOptionEntity>, Boolean> {
        override fun a(values: List<FieldValue<*>>, fields: List<ProfileFieldOptionEntity>): Boolean {
            return allFieldsFilled(values, fields)
        }

        /**
         * A group is filled when any of its fields has a non-empty value. Example: groups A=[1,2]
         * and B=[3] with only field 2 filled gives false. No fields at all gives true.
         */
        private fun allFieldsFilled(values: List<FieldValue<*>>, fields: List<ProfileFieldOptionEntity>): Boolean {
            val groups = fields.groupBy { it.groupId }.values

            return groups.all { group ->
                group.any { field ->
                    values.any { it.fieldId == field.id && !it.isEmpty }
                }
            }
        }
    }
}
