/*
 * Loads the profile edit form for one event and saves the user's edits back. observeForm reads the
 * stored profile and its text values, converts description and phone values into richer form
 * values, and zips them with field groups, field keys and the privacy title into one
 * ProfileFormData. saveChanges sends only changed values to the server, writes the returned
 * profile and text values to local storage, then starts an event update without waiting for it.
 * Every repository call is scoped by eventId, and the mode decides which menu items appear.
 */
package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.findProfileComponent
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.db.sqldelight.EditProfileFields
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.profile.data.ProfilesRepository
import com.allenex.syrefen.profile.data.toProfileEntity
import com.allenex.syrefen.profile.data.toTextValueEntities
import com.allenex.syrefen.profile.ui.notifications.NotificationsSettingsData
import com.allenex.syrefen.services.update.EventUpdateService
import com.allenex.syrefen.services.richtext.RichTextService
import com.allenex.syrefen.ui.common.utils.DimensionUtils
import com.allenex.syrefen.ui.common.utils.PhoneFormatter
import com.allenex.syrefen.helpers.CountryCodeResolver
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * When both code and phoneCode of countryCode are set, they replace the country parsed from the
 * stored phone number.
 */
class EditProfileModel(
        private val eventId: Long,
        private val context: Context,
        private val mode: EditProfile.Mode,
        private val countryCode: CountryCode
) : EditProfileContract, KoinComponent {

    /**
     * Dependencies are resolved lazily through Koin on first access, so none is looked up until a
     * method uses it.
     */
    private val userApi by inject<UserApi>()

    private val profiles by inject<ProfilesRepository>()

    private val contentInfo by inject<ContentInfo>()

    private val profileSettings by inject<ProfileSettingsRepository>()

    private val eventUpdater by inject<EventUpdateService>()

    private val eventSettings by inject<EventSettingsRepository>()

    private val eventTokens by inject<EventRepository>()

    private val authService by inject<AuthService>()

    private val analytics by inject<Analytics>()

    private val userPolicy by inject<PrivacyPolicyRepository>()

    private val richTextService by inject<RichTextService>()

    /**
     * Fails if the profile stream completes without an item, because of firstOrError. Text values
     * are converted one at a time with concatMapSingle, so a slow description or phone lookup
     * delays the rest. If two values share a fieldId, associateBy keeps the last one.
     */
    override fun observeForm(): Single<ProfileFormData> {
        return profiles.getProfile(eventId)
            .firstOrError()
            .flatMap { profile ->
                val values = profiles.fetchTextValues(profile.profileId)
                    .flatMapObservable { Observable.fromIterable(it) }
                    .concatMapSingle { textValue ->
                        when (textValue.type) {
                            "description" -> buildDescriptionField(textValue)
                            "phone" -> buildPhoneField(textValue, eventId)
                            else -> Single.just(FieldValue(textValue.fieldId, textValue.value, textValue.isHiddenByUser))
                        }
                    }
                    .toList()
                    .map { list -> list.associateBy { it.fieldId } }

                val groups = profileSettings.getFieldGroups(eventId)

                val fields = profileSettings.getFieldKeys(eventId)

                val privacy = userPolicy.getPolicyTitle(context.resources)

                // The zip waits for all four sources, and an error in any of them fails the whole
                // form.
                Single.zip(values, groups, fields, privacy) { valuesMap, groupList, fieldList, privacyText ->
                    val groupsData = buildGroups(groupList, fieldList)

                    val menu = buildMenu(privacyText)

                    // Values follow the order of the field keys. With fields [a, b] and a stored
                    // value only for a, b gets FieldValue(b, null, false): empty and not hidden.
                    val fieldValues = fieldList.map { valuesMap[it.id] ?: FieldValue(it.id, null, false) }

                    ProfileFormData(groupsData, menu, ProfileFieldValues(fieldValues))
                }
            }
            .map { data ->
                // Read-only fields are shown only when they already have a value
                val groups = data.groups.mapNotNull { group ->
                    val fields = group.fields.filter { !it.readOnly || data.values.hasValue(it.id) }
                    // A group is dropped when none of its fields survive. This includes a group
                    // whose fields are all read-only and empty, and a group left with no fields
                    // because buildGroups skipped every unknown field type.
                    if (fields.isEmpty()) {
                        null
                    } else {
                        group.copy(fields = fields)
                    }
                }

                data.copy(groups = groups)
            }
    }

    /**
     * The analytics event is recorded on subscription, before the logout finishes, so it is
     * tracked even if the logout then fails.
     */
    override fun logout(): Completable {
        return authService.logout(eventId)
            .doOnSubscribe { analytics.trackAuthLoggedOut() }
    }

    override fun getMode() = mode

    override fun observePrivacyPolicy(): Single<String> {
        return userPolicy.getAppPrivacyPolicy(context.resources)
    }

    /**
     * The work starts on the io scheduler. When getChanges is empty, the method completes without
     * a token lookup, a network call or a local write.
     */
    override fun saveChanges(values: ProfileFieldValues): Completable {
        return Single.just(values)
            .subscribeOn(Schedulers.io())
            .map { it.getChanges() }
            .flatMapCompletable { changes ->
                if (changes.isEmpty()) {
                    Completable.complete()
                } else {
                    eventTokens.getApiToken(eventId)
                        .flatMapSingle { apiToken ->
                            userApi.updateProfile(apiToken, changes)
                        }
                        .flatMapCompletable { profile ->
                            val profileEntity = profile.toProfileEntity(eventId)
                            val textValues = profile.toTextValueEntities()

                            // concatArray saves the profile first and starts saving the text
                            // values only after that completes. A failure in either one fails the
                            // returned Completable.
                            Completable.concatArray(
                                profiles.saveProfile(profileEntity),
                                profiles.saveTextValues(profile.id, textValues)
                            )
                        }
                        .doOnComplete {
                            // The update runs fire-and-forget. Its errors go to an empty consumer,
                            // and saveChanges has already completed by the time it runs.
                            eventUpdater
                                .update(eventId)
                                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
                        }
                }
            }
    }

    /**
     * A missing phone or email value becomes an empty string through toSingle(""), so the zip
     * always gets two items unless a lookup fails.
     */
    override fun observeNotificationsSettings(): Single<NotificationsSettingsData> {
        return profiles.getProfileId(eventId)
            .firstOrError()
            .flatMap { profileId ->
                Single.zip(
                    profiles.getTextValue(profileId, "phone").map { it.value }.toSingle(""),
                    profiles.getTextValue(profileId, "email").map { it.value }.toSingle("")
                ) { phone, email ->
                    NotificationsSettingsData(phone, email)
                }
            }
    }

    /**
     * The default country comes from the event settings for the current locale. Any error loading
     * them falls back to "RU". So does a null defaultCountry, because RxJava 2 turns a null
     * returned from map into an error that onErrorReturnItem catches.
     */
    private fun buildPhoneField(
            textValue: ProfileTextValue,
            eventId: Long
    ): Single<FieldValue<ProfileField.Phone.PhoneNumber>> {
        return contentInfo.currentLocale(eventId)
            .firstOrError()
            .flatMap { locale -> eventSettings.loadSettings(eventId, locale) }
            .map { settingsOf(it) }
            .onErrorReturnItem("RU")
            .map { defaultCountry ->
                val defaultCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(defaultCountry)

                val defaultCountryCode = CountryCodeResolver.getFlag(context, defaultCountry)

                var number = PhoneFormatter.normalize(textValue.value)

                var code = defaultCode

                var country = defaultCountry

                var countryCode = defaultCountryCode

                try {
                    // With a null default region, parse succeeds only for numbers in international
                    // form starting with "+". For example "+79991234567" gives region "RU", code 7
                    // and national number "9991234567". Any other input throws and goes to the
                    // catch block.
                    val phoneNumber = PhoneNumberUtil.getInstance().parse(number, null)

                    country = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)

                    code = phoneNumber.countryCode

                    countryCode = CountryCodeResolver.getFlag(context, country)

                    number = phoneNumber.nationalNumber.toString()
                } catch (error: Throwable) {
                    code = defaultCode
                    // On a parse failure, every character except digits and dots is removed. For
                    // example "8 (999) 123-45" becomes "899912345", shown under the default
                    // country.
                    number = number?.let { "[^\\d.]".toRegex().replace(it, "") }
                    country = defaultCountry
                    countryCode = defaultCountryCode
                }

                // The constructor's countryCode wins over the parsed number only when both code
                // and phoneCode are non-null. A flag of 0 falls back to the default country's
                // flag.
                if (this.countryCode.code != null && this.countryCode.phoneCode != null) {
                    country = this.countryCode.code ?: defaultCountry
                    code = this.countryCode.phoneCode ?: defaultCode
                    countryCode = this.countryCode.flag.takeIf { it != 0 } ?: defaultCountryCode
                }

                FieldValue(
                    textValue.fieldId,
                    ProfileField.Phone.PhoneNumber(ProfileField.Phone.Country(country, code, countryCode), number ?: ""),
                    textValue.isHiddenByUser
                )
            }
    }

    /**
     * Returns null when there is no profile component or it has no default country.
     * buildPhoneField then uses its fallback.
     */
    private fun settingsOf(eventSettings: EventSettings): String? {
        return findProfileComponent(eventSettings.components)?.settings?.defaultCountry
    }

    /**
     * The HTML is rendered with a text size derived from R.dimen.text_size_16, converted by
     * DimensionUtils.fromPixels. Leading and trailing whitespace is trimmed from the result.
     */
    private fun buildDescriptionField(textValue: ProfileTextValue): Single<FieldValue<ProfileDescription>> {
        return richTextService.fromHtml(textValue.value, DimensionUtils.fromPixels(context.resources.displayMetrics, context.resources.getDimensionPixelOffset(R.dimen.text_size_16)))
            .map { FieldValue(textValue.fieldId, ProfileDescription(it.trim()), textValue.isHiddenByUser) }
    }

    /**
     * MENU mode yields notifications, hide profile, privacy policy and logout, in that order.
     * Every other mode yields only notifications and privacy policy.
     */
    private fun buildMenu(privacy: String): List<ProfileMenuItem> {
        val items = mutableListOf<ProfileMenuItem>()

        if (mode == EditProfile.Mode.MENU) {
            val notificationsTitle = context.getString(R.string.edit_profile_notifications_settings)

            items += ProfileMenuItem.NotificationSettingsItem(notificationsTitle)

            val hideTitle = context.getString(R.string.edit_profile_hide_profile)

            items += ProfileMenuItem.HideProfileItem(hideTitle)

            items += ProfileMenuItem.PrivacyPolicyItem(privacy)

            val logoutTitle = context.getString(R.string.edit_profile_logout)

            items += ProfileMenuItem.LogoutItem(logoutTitle)
        } else {
            val notificationsTitle = context.getString(R.string.edit_profile_notifications_settings)

            items += ProfileMenuItem.NotificationSettingsItem(notificationsTitle)

            items += ProfileMenuItem.PrivacyPolicyItem(privacy)
        }

        return items
    }

    /**
     * Groups keep the order of the groups list, and fields keep the order of the fields list. A
     * group with no matching fields is skipped. A field with an unknown type is mapped to null and
     * dropped, which can leave a group with an empty field list.
     */
    private fun buildGroups(groups: List<ProfileFieldGroupEntity>, fields: List<EditProfileFields>): List<ProfileFieldGroup2> {
        return groups.mapNotNull { group ->
            val groupFields = fields.filter { it.groupId == group.id }

            if (groupFields.isEmpty()) {
                null
            } else {
                ProfileFieldGroup2(
                    CountryCodeResolver.resolveIcon(group.icon),
                    group.title,
                    fields.filter { it.groupId == group.id }.mapNotNull { field ->
                        when (field.type) {
                            "singleLineText" -> {
                                ProfileField.TextField.SingleLineField(field.id, field.type, field.readOnly, field.label, field.hint)
                            }
                            "multiLineText", "description", "skills", "interests" -> {
                                ProfileField.TextField.MultiLineField(field.id, field.type, field.readOnly, field.label, field.hint)
                            }
                            "position", "company" -> {
                                // Position and company inputs are capped at 500 characters.
                                ProfileField.TextField.SingleLineField(field.id, field.type, field.readOnly, field.label, field.hint, filter = InputFilter.LengthFilter(500))
                            }
                            "vk", "twitter", "linkedIn", "facebook", "instagram", "link" -> {
                                ProfileField.TextField.LinkField(field.id, field.type, field.readOnly, field.label, field.hint)
                            }
                            "firstName" -> {
                                // First and last name fields carry a validation error string, an
                                // autofill hint and a word-capitalizing person-name input type,
                                // and are capped at 150 characters.
                                ProfileField.TextField.SingleLineField(
                                    field.id,
                                    field.type,
                                    field.readOnly,
                                    field.label,
                                    field.hint,
                                    context.getString(R.string.edit_profile_error_invalid_first_name),
                                    true,
                                    "personGivenName",
                                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT,
                                    InputFilter.LengthFilter(150)
                                )
                            }
                            "lastName" -> {
                                ProfileField.TextField.SingleLineField(
                                    field.id,
                                    field.type,
                                    field.readOnly,
                                    field.label,
                                    field.hint,
                                    context.getString(R.string.edit_profile_error_invalid_last_name),
                                    true,
                                    "personFamilyName",
                                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT,
                                    InputFilter.LengthFilter(150)
                                )
                            }
                            "imageUrl" -> {
                                // The photo field carries only id, type and readOnly, with no
                                // label or hint.
                                ProfileField.PhotoField(field.id, field.type, field.readOnly)
                            }
                            "city" -> {
                                // City gets a locality autofill hint and a 150-character cap, and
                                // is passed by named arguments so the validation and input-type
                                // parameters keep their defaults.
                                ProfileField.TextField.SingleLineField(field.id, field.type, field.readOnly, field.label, field.hint, autofillHint = "addressLocality", filter = InputFilter.LengthFilter(150))
                            }
                            "email" -> {
                                // Email and phone fields also receive canBeHiddenSwitchVisible.
                                // They are the only types here that are given it.
                                ProfileField.EmailField(field.id, field.type, field.readOnly, field.label, field.hint, field.canBeHiddenSwitchVisible)
                            }
                            "phone" -> {
                                ProfileField.Phone(field.id, field.type, field.readOnly, field.label, field.hint, field.canBeHiddenSwitchVisible)
                            }
                            else -> null
                        }
                    }
                )
            }
        }
    }
}
