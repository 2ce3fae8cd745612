/*
 * Exposes app and event information to React Native JavaScript as the "Application" native module.
 * Request methods answer through a Promise once. initialize() subscribes to the event-settings and
 * badge streams and pushes each change to JavaScript as a named app event. Every Rx subscription
 * goes into one CompositeDisposable, which onCatalystInstanceDestroy() disposes. Event settings
 * reach JavaScript through asNativeMap, which formats colors with asReactColor.
 */
package com.allenex.syrefen.react

import android.net.ConnectivityManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.syrefen.app.AppVersions
import com.syrefen.net.getNetworkType
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.findProfile
import com.allenex.syrefen.api.content.entities.getTheme
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.services.web.PresentationStyle
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * eventId equal to INVALID_EVENT_ID means there is no current event. onApplicationLoadedAction
 * runs whenever JavaScript calls onApplicationLoaded.
 */
@Suppress("UNUSED")
class ReactModuleApp(
    context: ReactApplicationContext,
    private val eventId: Long,
    private val style: PresentationStyle,
    private val onApplicationLoadedAction: () -> Unit
) : ReactContextBaseJavaModule(context), KoinComponent {

    companion object {

        /**
         * Shared error code for every rejection this module makes, including failures of the
         * settings stream.
         */
        private const val ERROR_NO_EVENT = "ev_app_no_current_event"

        /**
         * Sentinel compared against eventId in getCurrentEventId.
         */
        private const val INVALID_EVENT_ID = -1L
    }

    /**
     * A Badge.Value becomes its number truncated to Int, so a value of 3.7 gives 3. Any other
     * badge kind gives 0.
     */
    private object BadgeValueMapper : Function<Badge<*>, Int> {

        override fun apply(badge: Badge<*>): Int = (badge as? Badge.Value<*>)?.run { (value as Number).toInt() } ?: 0
    }

    /**
     * Same mapping as BadgeValueMapper, used for the pushed badge updates in initialize().
     */
    private object BadgeIndicatorMapper : Function<Badge<*>, Int> {

        override fun apply(badge: Badge<*>): Int = (badge as? Badge.Value<*>)?.run { (value as Number).toInt() } ?: 0
    }

    /**
     * Adapts a Promise to an Rx Consumer so a stream's single value resolves it.
     */
    private class IntPromiseResolver(private val promise: Promise) : Consumer<Int> {

        override fun accept(value: Int) {
            resolveValue(value)
        }

        fun resolveValue(integer: Int) {
            promise.resolve(integer)
        }
    }

    private class MapPromiseResolver(private val promise: Promise) : Consumer<NativeMap> {

        override fun accept(value: NativeMap) {
            resolveMap(value)
        }

        fun resolveMap(map: NativeMap) {
            promise.resolve(map)
        }
    }

    /**
     * Any error in the settings chain rejects with the no-event code and keeps the cause as the
     * rejection's throwable.
     */
    private class PromiseErrorHandler(private val promise: Promise) : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            handleError(t)
        }

        fun handleError(t: Throwable) {
            promise.reject(ERROR_NO_EVENT, "No current event", t)
        }
    }

    /**
     * Runs when the Maybe completes empty, meaning either the locale stream or the settings stream
     * ended without a value.
     */
    private class NoEventRejecter(private val promise: Promise) : Action {

        override fun run() {
            promise.reject(ERROR_NO_EVENT, "No current event")
        }
    }

    private val locales: AppLocaleManager by inject()
    private val contentInfo: ContentInfo by inject()
    private val eventSettings: EventSettingsRepository by inject()
    private val badges: BadgeService by inject()
    /**
     * Once disposed, a CompositeDisposable immediately disposes any subscription added to it
     * afterwards.
     */
    private val disposable = CompositeDisposable()

    /**
     * JavaScript looks the module up by this name.
     */
    override fun getName() = "Application"

    @ReactMethod
    fun getInstallationId(promise: Promise) {
        promise.resolve(AppVersions.getInstallationId(reactApplicationContext))
    }

    @ReactMethod
    fun getLocale(promise: Promise) {
        promise.resolve(locales.current().code)
    }

    @ReactMethod
    fun getEnvironment(promise: Promise) {
        // Resolves the enum ordinal, so reordering PresentationStyle constants changes the numbers
        // JavaScript receives.
        promise.resolve(style.ordinal)
    }

    @ReactMethod
    fun getCurrentEventId(promise: Promise) {
        if (eventId != INVALID_EVENT_ID) {
            promise.resolve(eventId.toInt())
        } else {
            promise.reject(ERROR_NO_EVENT, "No current event")
        }
    }

    @ReactMethod
    fun getCurrentEventSettings(promise: Promise) {
        // Takes the first locale, then only the first settings for that locale. The work runs on
        // the io scheduler, and conversion and resolution happen on the main thread.
        val subscription = contentInfo.currentLocale(eventId)
            .firstElement()
            .flatMap {
                eventSettings.getSettingsStream(eventId, it)
                    .firstElement()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(::asNativeMap)
            .subscribe(MapPromiseResolver(promise), PromiseErrorHandler(promise), NoEventRejecter(promise))

        disposable.add(subscription)
    }

    @ReactMethod
    fun getNetworkConnectionType(promise: Promise) {
        promise.resolve(
            getNetworkType(
                ContextCompat.getSystemService(reactApplicationContext, ConnectivityManager::class.java)
            ).value
        )
    }

    @ReactMethod
    fun getBadgeValue(promise: Promise) {
        // take(1) resolves with the current badge count and then ends the subscription.
        val subscription = badges.badge
            .map(BadgeValueMapper)
            .take(1)
            .subscribe(IntPromiseResolver(promise))

        disposable.add(subscription)
    }

    override fun initialize() {
        super.initialize()

        // switchMap drops the settings stream of the previous locale when the locale changes.
        // distinctUntilChanged compares EventSettings objects before conversion, so repeated equal
        // settings are not re-sent.
        val subscription = contentInfo.currentLocale(eventId)
            .switchMap { eventSettings.getSettingsStream(eventId, it) }
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(::asNativeMap)
            .subscribe(::onEventSettingsUpdated)

        disposable.add(subscription)

        // distinctUntilChanged works on the mapped Int, so badge changes that map to the same
        // count emit nothing.
        val badgeSubscription = badges.badge
            .map(BadgeIndicatorMapper)
            .distinctUntilChanged()
            .subscribe(::onBadgeUpdated)

        disposable.add(badgeSubscription)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()

        disposable.dispose()
    }

    @ReactMethod
    fun onApplicationLoaded() {
        // Runs the callback on the main thread whatever thread the bridge calls this method on.
        val subscription = Completable.fromAction(onApplicationLoadedAction)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()

        disposable.add(subscription)
    }

    private fun onBadgeUpdated(count: Int) {
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java)
            .emit("syrefen.badge-value", count)
    }

    private fun onEventSettingsUpdated(map: NativeMap) {
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java)
            .emit("syrefen.event-settings", map)
    }

    /**
     * Returns an empty map when branding is null. Otherwise title and menuBackground are left out
     * when null or empty, while accentColor, menuColor, theme and isProfileEnabled are always put.
     */
    private fun asNativeMap(data: EventSettings): NativeMap =
        WritableNativeMap().apply {
            data.branding?.run {
                if (!TextUtils.isEmpty(title)) {
                    putString("title", title)
                }

                if (!TextUtils.isEmpty(menuBackground)) {
                    putString("menuBackground", menuBackground)
                }

                putString("accentColor", asReactColor(accentColor))

                putString(
                    "menuColor",
                    asReactColor(getTheme(data).run { getColor(reactApplicationContext) })
                )
                // Locale.US keeps the lowercased theme name independent of the device locale; in
                // Turkish, for example, "I" would otherwise lowercase to a dotless i.
                putString("theme", getTheme(data).name.lowercase(Locale.US))

                // True when the event's components include a profile.
                putBoolean("isProfileEnabled", data.components.findProfile() != null)
            }
        }

    // Moves the alpha byte from the front (ARGB) to the end (RGBA)
    private fun asReactColor(color: Int): String = String.format(
        Locale.US,
        "#%08X",
        (color ushr 24) or (color shl 8)
    )
}
