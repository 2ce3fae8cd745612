/*
 * Builds the side-menu item list for the current event and carries out the menu's actions:
 * sign-in, feedback, the schedule-opened flag and clearing notifications. getItems switches to
 * each newly observed event and combines its settings, its strings, its visible components with
 * their live badges, and the user's profile into one ordered list of adapter items, rebuilt on
 * every change. Dependencies are resolved lazily through Koin. eventId is read from
 * CurrentEventStore on each access, so each action works on whichever event is current when it
 * runs.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context
import com.syrefen.feedback.FeedbackMessage
import com.syrefen.feedback.FeedbackSender
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.theme
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.data.AuthTokensRepository
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.config.ApplicationType
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.data.SchedulePreferences
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.event.AdministrationEventComponent
import com.allenex.syrefen.services.event.EventComponent
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.ProfileEventComponent
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.ui.menu.header.MenuBrandingItem
import com.allenex.syrefen.ui.menu.header.MenuLogoItem
import com.allenex.syrefen.ui.menu.header.MenuThemeLogoItem
import com.allenex.syrefen.ui.menu.items.EventMenuItem
import com.allenex.syrefen.ui.menu.items.MenuApplicationItem
import com.allenex.syrefen.ui.menu.separator.MenuSeparatorItem
import com.minyushov.adapter.AdapterItem
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function4
import org.koin.core.KoinComponent
import org.koin.core.inject
import ru.community.kvalter2017.R

class MenuModel(private val context: Context) : MenuModel2, KoinComponent {

    /**
     * Equality of this data class lets distinctUntilChanged in getItems drop a badge list equal to
     * the previous one.
     */
    data class EventComponentData(val component: EventComponent<*>, val badge: Badge<*>)

    /**
     * Each dependency is looked up from Koin on first use, not at construction.
     */
    private val events: EventsManager by inject()
    private val tokens: AuthTokensRepository by inject()
    private val profiles: ProfileRepository by inject()
    private val notifications: NotificationsRepository by inject()
    private val preferences: SchedulePreferences by inject()
    private val appPreferences: CurrentEventStore by inject()
    private val notificationsPresenter: NotificationsPresenter by inject()
    private val authFactory: AuthNavigatorFactory by inject()
    private val feedbackSender: FeedbackSender by inject()
    override val analytics: Analytics by inject()

    /**
     * The event id is read once, when isAuthorized is called, and not again for each later
     * subscription.
     */
    override fun isAuthorized(): Single<Boolean> = tokens.hasCredentials(eventId)

    /**
     * Read from the store on every access; nothing is cached here.
     */
    override val eventId: Long get () = appPreferences.getCurrent()

    /**
     * After this, shouldPreselectTags reports false for the current event.
     */
    override fun refresh() {
        preferences.setScheduleOpened(eventId)
    }

    /**
     * switchMap drops the previous event's streams when a new event arrives. combineLatest waits
     * until all four sources have emitted once, then rebuilds the full list on any change. The
     * resulting order is branding header, ordinary components, separator, profile with attendee
     * info, administration, exit, footer logo, theme logo.
     */
    override fun getItems(): Observable<List<AdapterItem>> =
            events.observeEvent()
                    .switchMap { event ->
                        Observable.combineLatest(
                                event.observeSettings(),
                                event.observeStrings(),
                                event.observeAvailableComponents()
                                        .map(VisibleComponentsFilter)
                                        .distinctUntilChanged()
                                        .switchMap(ComponentBadgesMapper)
                                        .distinctUntilChanged(),
                                profiles.getProfile(event.id),
                                Function4<EventSettings, EventStrings, List<EventComponentData>, ProfileEntity, List<AdapterItem>> { eventSettings, strings, components, profile ->
                                    val items = mutableListOf<AdapterItem>()

                                    buildMenuLogo(eventSettings)?.also { items.add(it) }

                                    // Profile and administration items are held back so they land
                                    // after the separator wherever they appear in the component
                                    // list; if either type appears twice, the later one wins.
                                    var profileComponent: EventMenuItem? = null
                                    var administrationComponent: EventMenuItem? = null

                                    // Components without a title give null from buildComponentItem
                                    // and add nothing.
                                    components.forEach { (cmp, badge) ->
                                        when (cmp) {
                                            is ProfileEventComponent ->
                                                profileComponent = buildComponentItem(EventComponentData(cmp, badge))
                                            is AdministrationEventComponent ->
                                                administrationComponent = buildComponentItem(EventComponentData(cmp, badge))
                                            else ->
                                                buildComponentItem(EventComponentData(cmp, badge))?.also { items.add(it) }
                                        }
                                    }

                                    // Separates the component items from the account items that follow
                                    if (items.isNotEmpty() &&
                                            (profileComponent != null || administrationComponent != null
                                                    || AppConfig.TYPE === ApplicationType.MULTI)) {
                                        // items also counts the branding header, so a menu with
                                        // only branding still gets a separator when a profile,
                                        // administration or exit item follows.
                                        items.add(MenuSeparatorItem())
                                    }

                                    profileComponent?.also {
                                        items.add(it)

                                        // personalInfo is checked only when chatPassword is null.
                                        // Example: chatPassword null and personalInfo "abc" gives
                                        // an info item; a non-null but empty chatPassword gives
                                        // none, whatever personalInfo holds.
                                        val hasInfo = !(profile.chatPassword ?: profile.personalInfo).isNullOrEmpty()
                                        if (hasInfo) {
                                            // The attendee info item exists only under the profile
                                            // item, so it is absent whenever the profile component
                                            // is missing or has no title.
                                            items.add(MenuApplicationItem(
                                                    MenuApplicationItem.Type.PROFILE,
                                                    strings.attendeeInfo?.title,
                                                    R.string.menu_attendee_info,
                                                    R.drawable.icon_info_32))
                                        }
                                    }

                                    administrationComponent?.also { items.add(it) }

                                    // Only the MULTI type adds exit; the same check above adds the
                                    // separator, so exit follows a separator whenever items come
                                    // before it.
                                    if (AppConfig.TYPE === ApplicationType.MULTI) {
                                        items.add(MenuApplicationItem(
                                                MenuApplicationItem.Type.EXIT,
                                                strings.menu?.exit,
                                                R.string.menu_exit,
                                                R.drawable.icon_exit_32))
                                    }

                                    // Both logo items come last, after all account items.
                                    buildLogoItem(eventSettings)?.also { items.add(it) }
                                    buildThemeLogoItem(eventSettings)?.also { items.add(it) }

                                    items
                                }
                        )
                    }

    /**
     * fromCallable puts off the preference read until subscription, so the event current at that
     * moment is used, unlike isAuthorized.
     */
    override fun shouldPreselectTags(): Single<Boolean> =
            Single.fromCallable { !preferences.isScheduleOpened(eventId) }

    /**
     * eventId and the auth navigator are taken when signIn is called, not when the Completable is
     * subscribed.
     */
    override fun signIn(source: AuthSource): Completable =
            authFactory.create(MenuAuthBehavior(
                    context = context,
                    eventId = eventId,
                    source = source
            )).signIn()

    /**
     * Suspends until the sender returns; the address and subject come from string resources.
     */
    override suspend fun sendFeedback() {
        feedbackSender.send(
                context = context,
                feedback = FeedbackMessage(
                        address = context.getString(R.string.email_support),
                        subject = context.getString(R.string.email_support_subject)
                )
        )
    }

    /**
     * Dismisses each shown notification for the component before its stored records are cleared;
     * if fetching the ids or a dismissal fails, clearComponent is not run.
     */
    override fun clearNotifications(componentId: String): Completable =
            notifications.getNotificationIds(componentId)
                    .doOnSuccess { ids -> ids.forEach { notificationsPresenter.dismiss(it) } }
                    .flatMapCompletable { notifications.clearComponent(componentId) }

    /**
     * Returns null when branding has no menu logo; the description is read separately and may be
     * null even when the logo exists.
     */
    private fun buildMenuLogo(settings: EventSettings): MenuBrandingItem? {
        val branding = settings.branding?.menuLogo
        return if (branding == null) {
            null
        } else {
            MenuBrandingItem(
                    title = branding.title,
                    description = settings.branding?.menuLogoDescription,
                    imageUrl = branding.imageUrl,
                    link = branding.link
            )
        }
    }

    private fun buildLogoItem(settings: EventSettings): MenuLogoItem? {
        val logo = settings.branding?.menuFooterLogo
        val uri = logo?.imageUrl

        // Without an image URL no footer item is built, even if a link exists.
        return uri?.let { MenuLogoItem(imageUrl = it, link = logo?.link) }
    }

    private fun buildThemeLogoItem(settings: EventSettings): MenuThemeLogoItem? {
        val darkTheme = settings.branding?.syrefenMenuLogo
        // A missing entry and a disabled flag both give no item; when shown, the image depends on
        // the event theme, not on this entry.
        return if (darkTheme == null || !darkTheme.enabled) {
            null
        } else {
            // Every theme other than the dark one uses the light image
            val image = when (settings.theme) {
                Theme.DARK -> R.drawable.dark_theme
                else -> R.drawable.light_theme
            }

            MenuThemeLogoItem(image)
        }
    }

    // Components without a title get no menu item
    private fun buildComponentItem(item: EventComponentData): EventMenuItem? {
        val title = item.component.title
        return if (title == null) {
            null
        } else {
            EventMenuItem(title, item.component, item.badge)
        }
    }
}
