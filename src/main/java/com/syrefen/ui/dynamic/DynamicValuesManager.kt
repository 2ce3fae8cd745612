/*
 * Tracks views inflated with the custom dynamic attributes and keeps their colors, themes, tints
 * and texts in step with the current event and app data. Inflation calls onViewCreated, which
 * reads the view's styled attributes and records each positive attribute value, plus any custom
 * transformer class, in weak per-view maps. It then applies them once and registers an attach
 * listener. The valueSetters table maps an attribute and its value to a ProviderTransformer whose
 * provider lambda reads the latest eventSettings, eventStrings or appStrings field at apply time.
 * observeEventData fills those fields, and each emission re-applies every tracked view that is
 * currently attached, while detached views catch up when they attach again.
 */
package com.syrefen.ui.dynamic

import com.allenex.syrefen.ui.core.inflation.OnViewCreatedListener
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import com.syrefen.ui.dynamic.R.attr.dynamicBackground
import com.syrefen.ui.dynamic.R.attr.dynamicBackgroundTint
import com.syrefen.ui.dynamic.R.attr.dynamicCompoundDrawableTint
import com.syrefen.ui.dynamic.R.attr.dynamicImageTint
import com.syrefen.ui.dynamic.R.attr.dynamicProgressBarTint
import com.syrefen.ui.dynamic.R.attr.dynamicTabIndicatorColor
import com.syrefen.ui.dynamic.R.attr.dynamicText
import com.syrefen.ui.dynamic.R.attr.dynamicTextColor
import com.syrefen.ui.dynamic.R.attr.dynamicTextColorHint
import com.syrefen.ui.dynamic.R.attr.dynamicTint
import com.allenex.syrefen.Color
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.getEventColor
import com.allenex.syrefen.api.content.entities.getEventTheme
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.AppStrings
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import androidx.collection.LruCache
import androidx.collection.SparseArrayCompat
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.WeakHashMap
import kotlin.reflect.KClass

/**
 * Holds [SparseIntArray] with attribute type and value id for every created UI element
 * and applies appropriate values to them depending on incoming event data.
 */
class DynamicValuesManager(
        private val appColor: Color,
        private val appTheme: Theme,
        private val appStringsRepository: AppStringsProvider,
        private val events: EventsManager,
        private val defaultStyles: Map<KClass<out View>, Int>
) : OnViewCreatedListener {

    /**
     * Two-level lookup built once in init. The outer key is the attribute resource id and the
     * inner key is the integer value a layout gives that attribute. Each entry pairs a provider
     * lambda with the transformer that writes the provided value to a view.
     */
    private val valueSetters: SparseArrayCompat<SparseArrayCompat<ProviderTransformer<*>>>

    /**
     * Maps each attribute id to its chosen value for every tracked view. Weak keys mean the
     * manager does not keep views alive, and a view appears here only if at least one dynamic
     * attribute was positive.
     */
    private val viewAttributes = WeakHashMap<View, SparseIntArray>()

    /**
     * Custom transformers named in a layout, keyed per view by attribute id. applyAttributesToView
     * passes them to the setter instead of the setter's own transformer.
     */
    private val viewSetters = WeakHashMap<View, SparseArrayCompat<Function2<View, *, Unit>>>()

    /**
     * Holds at most 10 instantiated custom transformers by class name, so views naming the same
     * class share one instance instead of repeating the reflection.
     */
    private val transformerCache = LruCache<String, Function2<View, *, Unit>>(10)

    /**
     * Null until the first emission after observeEventData. The providers read these fields
     * lazily, so values applied before then come from null data, and the text providers yield
     * null.
     */
    private var eventSettings: EventSettings? = null

    private var eventStrings: EventStrings? = null

    private var appStrings: AppStrings? = null

    /**
     * Shared by all tracked views. It re-applies values on attach so that a view that was detached
     * while data changed picks up the latest values, since applyToAttachedViews skips detached
     * views.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            viewAttributes[view]?.apply { applyAttributesToView(view, this) }
        }

        override fun onViewDetachedFromWindow(view: View) {
            // no op
        }
    }

    /**
     * The lambdas below are evaluated on every apply, not here, so later writes to eventSettings,
     * eventStrings and appStrings are seen without rebuilding the table.
     */
    init {
        val eventColor = { eventSettings.getEventColor() }
        val eventTheme = { eventSettings.getEventTheme() }
        val appColor = { appColor.toInt() }
        val appTheme = { appTheme }
        // Inner keys are attribute values: 0 - none, 1 - event color, 2 - event theme, 3 - app color, 4 - app theme
        valueSetters = SparseArrayCompat<SparseArrayCompat<ProviderTransformer<*>>>().apply {
            // Initial capacity 5 matches the values 0 to 4. Value 0 maps to noTransformer, which
            // applyAttributesToView skips, and applyStyle never records a 0 anyway.
            put(dynamicBackground, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerBackgroundColor))
                put(2, ProviderTransformer(eventTheme, transformerBackgroundTheme))
                put(3, ProviderTransformer(appColor, transformerBackgroundColor))
                put(4, ProviderTransformer(appTheme, transformerBackgroundTheme))
            })
            put(dynamicTextColor, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerTextColor))
                put(2, ProviderTransformer(eventTheme, transformerTextTheme))
                put(3, ProviderTransformer(appColor, transformerTextColor))
                put(4, ProviderTransformer(appTheme, transformerTextTheme))
            })
            put(dynamicTextColorHint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerTextHintColor))
                put(2, ProviderTransformer(eventTheme, transformerTextHintTheme))
                put(3, ProviderTransformer(appColor, transformerTextHintColor))
                put(4, ProviderTransformer(appTheme, transformerTextHintTheme))
            })
            put(dynamicImageTint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerImageTintColor))
                put(2, ProviderTransformer(eventTheme, transformerImageTintTheme))
                put(3, ProviderTransformer(appColor, transformerImageTintColor))
                put(4, ProviderTransformer(appTheme, transformerImageTintTheme))
            })
            put(dynamicBackgroundTint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerBackgroundTintColor))
                put(2, ProviderTransformer(eventTheme, transformerBackgroundTintTheme))
                put(3, ProviderTransformer(appColor, transformerBackgroundTintColor))
                put(4, ProviderTransformer(appTheme, transformerBackgroundTintTheme))
            })
            put(dynamicCompoundDrawableTint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerCompoundDrawableColor))
                put(2, ProviderTransformer(eventTheme, transformerCompoundDrawableTintTheme))
                put(3, ProviderTransformer(appColor, transformerCompoundDrawableColor))
                put(4, ProviderTransformer(appTheme, transformerCompoundDrawableTintTheme))
            })
            put(dynamicProgressBarTint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerProgressBarTintColor))
                put(2, ProviderTransformer(eventTheme, transformerProgressBarTintTheme))
                put(3, ProviderTransformer(appColor, transformerProgressBarTintColor))
                put(4, ProviderTransformer(appTheme, transformerProgressBarTintTheme))
            })
            put(dynamicTabIndicatorColor, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerTabIndicatorColor))
                put(2, ProviderTransformer(eventTheme, transformerTabIndicatorTheme))
                put(3, ProviderTransformer(appColor, transformerTabIndicatorColor))
                put(4, ProviderTransformer(appTheme, transformerTabIndicatorTheme))
            })
            put(dynamicTint, SparseArrayCompat<ProviderTransformer<*>>(5).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer(eventColor, transformerTintableViewColor))
                put(2, ProviderTransformer(eventTheme, transformerTintableViewTheme))
                put(3, ProviderTransformer(appColor, transformerTintableViewColor))
                put(4, ProviderTransformer(appTheme, transformerTintableViewTheme))
            })
            // All dynamicText entries share one text transformer; only the provider differs.
            val transformer = transformerText
            // Text values use their own meaning. Keys 1 and 2 read app strings, and keys 3 and 4
            // read event strings: 3 is the profile-report title and 4 the profile-delete title.
            // Put order does not matter for keyed lookup, and 10 is only an initial capacity.
            put(dynamicText, SparseArrayCompat<ProviderTransformer<*>>(10).apply {
                put(0, noTransformer)
                put(1, ProviderTransformer({ appStrings?.events?.searchHint }, transformer))
                put(2, ProviderTransformer({ appStrings?.events?.past }, transformer))
                put(4, ProviderTransformer({ eventStrings?.profileDelete?.title }, transformer))
                put(3, ProviderTransformer({ eventStrings?.profileReport?.title }, transformer))
            })
        }
    }

    /**
     * Called after each data emission. A view that was garbage-collected has already dropped out
     * of the weak map, and unattached views are left for attachListener.
     */
    private fun applyToAttachedViews() {
        viewAttributes.forEach { (view, attributes) ->
            if (view.isAttachedToWindow) {
                applyAttributesToView(view, attributes)
            }
        }
    }

    /**
     * Looks up the default style by the view's exact runtime class. A subclass missing from
     * defaultStyles therefore gets 0, meaning no default style attribute, and defStyleRes is
     * always 0 here.
     */
    override fun onViewCreated(view: View, attrs: AttributeSet?) =
            applyStyle(view, attrs, defaultStyles[view::class] ?: 0, 0)

    /**
     * Adds an Android View instance to the appropriate list.
     *
     * @param view [View] instance to keep a reference to
     * @param attrs attributes set
     * @param defStyleAttr default style
     * @param defStyleRes default style resource
     */
    fun applyStyle(view: View, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        view.context.obtainStyledAttributes(attrs, R.styleable.DynamicStyle, defStyleAttr, defStyleRes).run {
            // Local maps for this one view. The name shadows the field, hence the qualified
            // this@DynamicValuesManager below.
            val viewAttributes = SparseIntArray()
            val viewTransformers = SparseArrayCompat<Function2<View, *, Unit>>()
            // A value of 0, or an absent attribute, means unused, so only positive values are
            // recorded, and the transformer class name is read only in that case. Example:
            // dynamicBackground set to 2 records dynamicBackground -> 2, which later selects the
            // event-theme background setter.
            val background = getInt(R.styleable.DynamicStyle_dynamicBackground, 0)
            if (background > 0) {
                viewAttributes.put(dynamicBackground, background)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicBackgroundTransformer))
                        ?.apply {
                            viewTransformers.put(dynamicBackground, this)
                        }
            }
            val textColor = getInt(R.styleable.DynamicStyle_dynamicTextColor, 0)
            if (textColor > 0) {
                viewAttributes.put(dynamicTextColor, textColor)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicTextColorTransformer))
                        ?.apply {
                            viewTransformers.put(dynamicTextColor, this)
                        }
            }
            // Text hint color, progress bar tint, tab indicator color, tint and text record only
            // the value. No custom transformer is read for them, so they always use the table's
            // own transformer.
            val textHintColor = getInt(R.styleable.DynamicStyle_dynamicTextColorHint, 0)
            if (textHintColor > 0) {
                viewAttributes.put(dynamicTextColorHint, textHintColor)
            }
            val imageTint = getInt(R.styleable.DynamicStyle_dynamicImageTint, 0)
            if (imageTint > 0) {
                viewAttributes.put(dynamicImageTint, imageTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicImageTintTransformer))
                        ?.apply {
                            viewTransformers.put(dynamicImageTint, this)
                        }
            }
            val backgroundTint = getInt(R.styleable.DynamicStyle_dynamicBackgroundTint, 0)
            if (backgroundTint > 0) {
                viewAttributes.put(dynamicBackgroundTint, backgroundTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicBackgroundTintTransformer))
                        ?.apply {
                            viewTransformers.put(dynamicBackgroundTint, this)
                        }
            }
            val compoundDrawableTint = getInt(R.styleable.DynamicStyle_dynamicCompoundDrawableTint, 0)
            if (compoundDrawableTint > 0) {
                viewAttributes.put(dynamicCompoundDrawableTint, compoundDrawableTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicCompoundDrawableTintTransformer))
                        ?.apply {
                            viewTransformers.put(dynamicCompoundDrawableTint, this)
                        }
            }
            val progressBarTint = getInt(R.styleable.DynamicStyle_dynamicProgressBarTint, 0)
            if (progressBarTint > 0) {
                viewAttributes.put(dynamicProgressBarTint, progressBarTint)
            }
            val tabIndicatorColor = getInt(R.styleable.DynamicStyle_dynamicTabIndicatorColor, 0)
            if (tabIndicatorColor > 0) {
                viewAttributes.put(dynamicTabIndicatorColor, tabIndicatorColor)
            }
            val tint = getInt(R.styleable.DynamicStyle_dynamicTint, 0)
            if (tint > 0) {
                viewAttributes.put(dynamicTint, tint)
            }
            val text = getInt(R.styleable.DynamicStyle_dynamicText, 0)
            if (text > 0) {
                viewAttributes.put(dynamicText, text)
            }
            // Views with no dynamic attribute are neither stored nor given the listener, so data
            // changes never touch them.
            if (viewAttributes.size() > 0) {
                this@DynamicValuesManager.viewAttributes.put(view, viewAttributes)
                view.addOnAttachStateChangeListener(attachListener)
            }
            // Transformers are stored only if at least one class name resolved. A failed name
            // leaves its attribute on the table's own transformer.
            if (viewTransformers.size() > 0) {
                viewSetters.put(view, viewTransformers)
            }
            // Applies immediately with whatever data is present, before the view is attached; with
            // an empty map this does nothing.
            applyAttributesToView(view, viewAttributes)
            // The TypedArray is recycled only after its last read, and every getInt and getString
            // call above happens before this.
            recycle()
        }
    }

    /**
     * Loads a custom transformer by fully qualified class name through reflection. The class needs
     * a no-arg constructor and must be a DynamicValueTransformer, or instantiation or the cast
     * throws. A null name, meaning the attribute was not set, returns null without any lookup.
     */
    private fun createTransformer(name: String?): Function2<View, *, Unit>? {
        if (name != null) {
            // A cache hit skips reflection. Only successful instances are cached, so a bad name is
            // retried and logged again for every view that uses it.
            return transformerCache.get(name)
                    ?: try {
                        (Class.forName(name).newInstance() as DynamicValueTransformer<*>)
                                .apply { transformerCache.put(name, this) }
                    } catch (t: Throwable) {
                        // Any failure, including a failed cast, is logged and turned into null, so
                        // inflation continues and the attribute uses the table's own transformer.
                        Logger.error("DynamicUi", "Unable to create a custom setter for name '$name'", t)
                        null
                    }
        }
        return null
    }

    /**
     * For each recorded attribute, finds its setter table and its permitted values in
     * dynamicAttrs; if either is missing, the attribute is ignored. The setter matching the view's
     * value is applied, with the view's custom transformer when one was registered. Example:
     * dynamicTextColor = 3 selects the entry pairing the app-color provider with
     * transformerTextColor.
     */
    private fun applyAttributesToView(view: View, attributes: SparseIntArray) {
        val viewSetterMap = viewSetters[view]
        for (i in 0 until attributes.size()) {
            val attributeType = attributes.keyAt(i)
            val attributeValue = attributes.valueAt(i)
            valueSetters.get(attributeType)?.let { setterMap ->
                dynamicAttrs.get(attributeType)?.let { attrs ->
                    val transformer = viewSetterMap?.get(attributeType) as? Function2<View, Any, Unit>
                    // Only a value listed in dynamicAttrs for this attribute is applied. A value
                    // outside that list matches nothing and leaves the view unchanged.
                    for (attr in attrs) {
                        if (attributeValue == attr) {
                            val setter = setterMap.get(attr)
                            // Identity check against the shared noTransformer entry, plus a null
                            // check for values with no entry in the setter table.
                            if (setter !== noTransformer && setter != null) {
                                if (transformer != null) setter.applyTransformer(view, transformer)
                                else setter.applyTransformer(view)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts listening to event settings, event strings and app strings changes
     * and applies them to the attached views.
     */
    fun observeEventData() {
        // switchMap drops the settings stream of the previous event as soon as a new snapshot
        // arrives, so only the current event's settings reach eventSettings. observeOn makes the
        // field write and view updates run on the main thread.
        events.observeEvent()
                .switchMap(EventSettingsSelector.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            eventSettings = it
                            applyToAttachedViews()
                        },
                        { Logger.error("DynamicUi", "Event settings stream failed", it) }
                )
        // Same pattern for event strings: each new snapshot replaces the previous strings stream,
        // and results are handled on the main thread.
        events.observeEvent()
                .switchMap(EventStringsSelector.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            eventStrings = it
                            applyToAttachedViews()
                        },
                        { Logger.error("DynamicUi", "Event strings stream failed", it) }
                )
        // Per RxJava, an error terminates the stream after it is logged, so that data stops
        // updating until observeEventData subscribes again.
        appStringsRepository.observeStrings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            appStrings = it
                            applyToAttachedViews()
                        },
                        { Logger.error("DynamicUi", "App strings stream failed", it) }
                )
    }

    /**
     * Stateless selector exposed as one shared instance, so each observeEventData call reuses it
     * instead of allocating a new one. It maps a snapshot to that snapshot's settings stream;
     * EventStringsSelector below does the same for strings.
     */
    private class EventSettingsSelector : Function<EventSnapshot, ObservableSource<out EventSettings>> {

        companion object {
            val instance = EventSettingsSelector()
        }

        override fun apply(snapshot: EventSnapshot) = snapshot.observeSettings()
    }

    private class EventStringsSelector : Function<EventSnapshot, ObservableSource<out EventStrings>> {

        companion object {
            val instance = EventStringsSelector()
        }

        override fun apply(snapshot: EventSnapshot) = snapshot.observeStrings()
    }
}
