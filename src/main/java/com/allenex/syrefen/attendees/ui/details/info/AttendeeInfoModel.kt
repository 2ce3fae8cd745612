/*
 * Turns one attendee's stored data into the flows behind an attendee details screen. load() feeds
 * each attendee update from the DAO into a conflated broadcast channel. getContactData() and
 * getItems() each read their own subscription of that channel. getItems() also combines the
 * channel with the profile field groups, the field definitions and the header row, and rebuilds
 * the whole adapter list whenever any of them emits. Nothing flows until load() has run, and
 * clear() cancels the coroutines that load() started while keeping the scope usable for a later
 * load().
 */
package com.allenex.syrefen.attendees.ui.details.info

import android.content.Context
import com.syrefen.device.DeviceIdProvider
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeDetails
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.details.info.adapter.AttendeeHeaderItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.ContactFieldItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.GroupHeaderItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.LinkFieldItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.SessionItem
import com.allenex.syrefen.attendees.ui.details.info.adapter.TextFieldItem
import com.allenex.syrefen.db.sqldelight.AttendeeDetailField
import com.allenex.syrefen.db.sqldelight.AttendeeHeaderRow
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.helpers.CountryCodeResolver
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.services.richtext.RichTextService
import com.allenex.syrefen.ui.common.adapter.space.SpaceItem
import com.allenex.syrefen.ui.common.utils.DimensionUtils
import com.minyushov.adapter.AdapterItem
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx2.asFlow
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The context is only read during construction, to build the text style and date formats.
 */
internal class AttendeeInfoModel(
        context: Context,
        private val eventId: Long,
        private val attendeeId: Long,
        role: AttendeeRole
) : AttendeeInfoModel2, KoinComponent {

    /**
     * Koin resolves these dependencies lazily, on their first access, not at construction.
     */
    private val attendees: AttendeesDao by inject()
    private val profileSettings: ProfileSettingsRepository by inject()
    private val favoritesInteractor: FavoritesInteractor by inject()
    private val analytics: Analytics by inject()
    private val deviceId: DeviceIdProvider by inject()
    private val richTextService: RichTextService by inject()

    private val dayMonthFormat: SimpleDateFormat
    private val timeFormat: DateFormat
    private val richTextStyle: RichTextService.Style
    private val disposables = CompositeDisposable()

    /**
     * load() launches into this scope. clear() cancels only its children, so the scope's own Job
     * stays alive and load() can be called again.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Keeps only the latest attendee. Each asFlow() call opens a new subscription that first
     * receives the current value, if there is one, and then the later updates.
     */
    private val attendeeChannel = ConflatedBroadcastChannel<AttendeeDetails>()

    init {
        val displayMetrics = context.resources.displayMetrics

        // The rich text style is derived from the pixel size of text_size_16 together with the
        // display metrics.
        richTextStyle = DimensionUtils.fromPixels(
                displayMetrics,
                context.resources.getDimensionPixelOffset(R.dimen.text_size_16)
        )

        dayMonthFormat = SimpleDateFormat(context.getString(R.string.dateformat_day_month), Locale.getDefault())
        // The dates are formatted in GMT, not the device zone. So a session starting at 00:30 UTC
        // shows that UTC day even on a device at UTC-5.
        dayMonthFormat.timeZone = TimeZone.getTimeZone("GMT")

        // This is the locale's short time style, such as 10:00 or 10:00 AM, also pinned to GMT.
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        timeFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    override fun clear() {
        disposables.clear()
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Every emission is sent into the conflated channel, so slow readers skip to the newest value.
     * The device id is read once, when the observation starts. Calling load() twice leaves two
     * collectors feeding the same channel.
     */
    override fun load() {
        attendees
                .observeAttendee(eventId, attendeeId, deviceId.getId())
                .onEach { attendeeChannel.send(it) }
                .launchIn(scope)
    }

    /**
     * StateMapFlow hands each attendee to a StateCollector, together with the flow itself, to
     * produce the contact data.
     */
    override fun getContactData(): Flow<AttendeeContactData> =
            StateMapFlow(attendeeChannel.asFlow())

    /**
     * combine emits only after all four sources have emitted at least once. The array order must
     * match the indexes read in buildItems. flowOn runs the list building on the Default
     * dispatcher, whatever context the caller collects on.
     */
    override fun getItems(): Flow<List<AdapterItem>> =
            ItemsCombineFlow(
                    arrayOf(
                            attendeeChannel.asFlow().onEach { println() },
                            profileSettings.observeFieldGroups(eventId).onEach { println() },
                            profileSettings.observeFields(eventId).onEach { println() },
                            attendees.getAttendeeRow(eventId, attendeeId).asFlow()
                    ),
                    this
            ).flowOn(Dispatchers.Default)

    override fun setTitle(name: String) = analytics.reportName(name)

    private fun stripUrlScheme(url: String) = url
            .removePrefix("http://")
            .removePrefix("https://")
            .removePrefix("www.")

    /**
     * The number is parsed without a default region, so only numbers written in international
     * form, starting with "+", can parse. Anything else is returned unchanged. For example,
     * "+14155550123" becomes "+1 415-555-0123".
     */
    private fun formatPhoneNumber(number: String): String {
        var parsed: Phonenumber.PhoneNumber? = null

        try {
            parsed = PhoneNumberUtil.getInstance().parse(number, null)
        } catch (e: NumberParseException) {
            // Not a parsable number, it is shown as entered
        }

        if (parsed != null) {
            val intl = PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            if (intl != null) {
                return intl
            }
        }

        return number
    }

    /**
     * The type matching is case-sensitive. A result of 0 means no icon, which is also the case for
     * the "link" type.
     */
    private fun iconResourceFor(field: AttendeeDetailField) =
            when (field.type) {
                "twitter" -> R.drawable.icon_twitter_filled_16
                "vk" -> R.drawable.icon_vk_filled_16
                "instagram" -> R.drawable.icon_instagram_filled_16
                "facebook" -> R.drawable.icon_facebook_filled_16
                "linkedIn" -> R.drawable.icon_linkedin_filled_16
                else -> 0
            }

    /**
     * The indexes follow the order of the upstream array in observeItems: attendee, groups,
     * fields, header. Reordering either one breaks the casts.
     */
    private suspend fun buildItems(values: Array<Any>): List<AdapterItem> {
        val attendee = values[0] as AttendeeDetails
        @Suppress("UNCHECKED_CAST")
        val groups = values[1] as List<ProfileFieldGroupEntity>
        @Suppress("UNCHECKED_CAST")
        val fields = values[2] as List<AttendeeDetailField>
        val header = values[3] as AttendeeHeaderRow

        // The list order is the header first, then the sessions, then one block per non-empty
        // profile group.
        val items = ArrayList<AdapterItem>()
        items.add(AttendeeHeaderItem(header.firstName, header.lastName, header.image, header.originalImage))

        // The date, time and location are joined with ", ", and empty parts are dropped. A session
        // with no location therefore reads as just "date, time".
        val sessionItems = attendee.sessions.map { session ->
            SessionItem(
                    eventId,
                    session.serverId,
                    session.title,
                    listOf(dayMonthFormat.format(session.startDate), timeFormat.format(session.startDate), session.locations.orEmpty())
                            .filter { it.isNotEmpty() }
                            .joinToString(),
                    session.tags
            )
        }

        // The spacer after the sessions is added only when at least one session exists.
        if (sessionItems.isNotEmpty()) {
            items.addAll(sessionItems)
            items.add(SpaceItem(R.dimen.space_10))
        }

        // If two text values share a fieldId, the later one wins.
        val valuesById = attendee.textValues.associateBy { it.fieldId }

        // Groups appear in the order the repository returns them. Within a group, fields keep the
        // order of the fields list.
        for (group in groups) {
            // Only fields that belong to this group and have a non-empty value are kept. Each kept
            // field is mapped by its type, and unknown types map to null and are dropped. Social
            // types have their scheme stripped and get an icon. Phones are reformatted.
            val groupItems = fields
                    .filter { it.groupId == group.id }
                    // Fields without a value are not shown
                    .filter { !valuesById[it.id]?.value.isNullOrEmpty() }
                    .mapNotNull { field ->
                        when (field.type) {
                            "description" -> TextFieldItem(
                                    field.id,
                                    field.type,
                                    field.label,
                                    try {
                                        // If the description fails to parse, a warning is logged
                                        // and the field still shows its label with empty text.
                                        richTextService.createSpannable(valuesById[field.id]?.value, richTextStyle).trim()
                                    } catch (e: Throwable) {
                                        Logger.warn("Attendee", "Unable to parse attendee description", e)
                                        ""
                                    }
                            )
                            "multiLineText", "skills", "city", "interests", "position", "company", "singleLineText" ->
                                valuesById[field.id]?.value
                                        ?.let { TextFieldItem(field.id, field.type, field.label, it) }
                            "twitter", "vk", "instagram", "facebook", "linkedIn" ->
                                valuesById[field.id]?.value
                                        ?.let { stripUrlScheme(it) }
                                        ?.let { LinkFieldItem(field.id, field.type, field.label, it, iconResourceFor(field)) }
                            "link" ->
                                valuesById[field.id]?.value
                                        ?.let { LinkFieldItem(field.id, field.type, field.label, it, iconResourceFor(field)) }
                            "email" ->
                                valuesById[field.id]?.value
                                        ?.let { ContactFieldItem(field.id, field.type, field.label, it) }
                            "phone" ->
                                valuesById[field.id]?.value
                                        ?.let { formatPhoneNumber(it) }
                                        ?.let { ContactFieldItem(field.id, field.type, field.label, it) }
                            else -> null
                        }
                    }
                    .toList()

            // A group's header and trailing spacer are added only when the group produced at least
            // one item, so empty groups leave no trace.
            if (groupItems.isNotEmpty()) {
                items.add(GroupHeaderItem(group.id, group.title, CountryCodeResolver.resolveIcon(group.icon)))
                items.addAll(groupItems)
                items.add(SpaceItem(R.dimen.space_20))
            }
        }

        return items
    }

    /**
     * This is a nested class, not an inner one, so it needs no model instance. It passes itself to
     * StateCollector along with the downstream collector.
     */
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    class StateMapFlow(private val upstream: Flow<AttendeeDetails>) : Flow<AttendeeContactData> {

        override suspend fun collect(collector: FlowCollector<AttendeeContactData>) =
                upstream.collect(StateCollector(collector, this))

    }

    /**
     * This inner class also receives the model explicitly and calls buildItems through that
     * reference.
     */
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    private inner class ItemsCombineFlow(private val upstream: Array<Flow<Any>>, private val model: AttendeeInfoModel) : Flow<List<AdapterItem>> {

        /**
         * Each emission from any source triggers a rebuild of the full list from the latest value
         * of every source. The values arrive in the same order as the upstream array.
         */
        override suspend fun collect(collector: FlowCollector<List<AdapterItem>>) =
                combine(*upstream) { values -> model.buildItems(values) }
                        .collect(collector)

    }

}
