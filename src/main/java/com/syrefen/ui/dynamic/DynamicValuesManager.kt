package com.syrefen.ui.dynamic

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
import f.e.e_2
import f.e.h_2
import io.reactivex.a0.l_2
import io.reactivex.q
import java.util.WeakHashMap
import kotlin.jvm.functions.Function2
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
) : i.d.a.a.c {

    private val valueSetters: h_2<h_2<ProviderTransformer<*>>>

    /**
     * Weak keys, so tracking a view does not keep it alive after its screen is gone.
     */
    private val viewAttributes = WeakHashMap<View, SparseIntArray>()

    /**
     * Holds only views that named at least one custom transformer, keyed by attribute type.
     */
    private val viewSetters = WeakHashMap<View, h_2<Function2<View, *, Unit>>>()

    private val transformerCache = e_2<String, Function2<View, *, Unit>>(10)

    /**
     * Stays null until the first emission. The providers built in init read these fields on every
     * apply, so views always get the latest data.
     */
    private var eventSettings: EventSettings? = null

    private var eventStrings: EventStrings? = null

    private var appStrings: AppStrings? = null

    /**
     * Reapplies on attach because applyToAttachedViews skips detached views. A view detached
     * during an update catches up here.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            viewAttributes[view]?.apply { applyAttributesToView(view, this) }
        }

        override fun onViewDetachedFromWindow(view: View) {
            // no op
        }
    }

    init {
        // Providers are lambdas rather than values so each apply reads data received after
        // construction.
        val eventColor = { eventSettings.getEventColor() }
        val eventTheme = { eventSettings.getEventTheme() }
        val appColor = { appColor.toInt() }
        val appTheme = { appTheme }
        // Inner keys are attribute values: 0 - none, 1 - event color, 2 - event theme, 3 - app color, 4 - app theme
        valueSetters = h_2<h_2<ProviderTransformer<*>>>().apply {
            c(dynamicBackground, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerBackgroundColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerBackgroundTheme()))
                c(3, ProviderTransformer(appColor, getTransformerBackgroundColor()))
                c(4, ProviderTransformer(appTheme, getTransformerBackgroundTheme()))
            })
            c(dynamicTextColor, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerTextColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerTextTheme()))
                c(3, ProviderTransformer(appColor, getTransformerTextColor()))
                c(4, ProviderTransformer(appTheme, getTransformerTextTheme()))
            })
            c(dynamicTextColorHint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerTextHintColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerTextHintTheme()))
                c(3, ProviderTransformer(appColor, getTransformerTextHintColor()))
                c(4, ProviderTransformer(appTheme, getTransformerTextHintTheme()))
            })
            c(dynamicImageTint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerImageTintColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerImageTintTheme()))
                c(3, ProviderTransformer(appColor, getTransformerImageTintColor()))
                c(4, ProviderTransformer(appTheme, getTransformerImageTintTheme()))
            })
            c(dynamicBackgroundTint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerBackgroundTintColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerBackgroundTintTheme()))
                c(3, ProviderTransformer(appColor, getTransformerBackgroundTintColor()))
                c(4, ProviderTransformer(appTheme, getTransformerBackgroundTintTheme()))
            })
            c(dynamicCompoundDrawableTint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerCompoundDrawableColor()))
                c(2, ProviderTransformer(eventTheme, transformerCompoundDrawableTintTheme()))
                c(3, ProviderTransformer(appColor, getTransformerCompoundDrawableColor()))
                c(4, ProviderTransformer(appTheme, transformerCompoundDrawableTintTheme()))
            })
            c(dynamicProgressBarTint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerProgressBarTintColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerProgressBarTintTheme()))
                c(3, ProviderTransformer(appColor, getTransformerProgressBarTintColor()))
                c(4, ProviderTransformer(appTheme, getTransformerProgressBarTintTheme()))
            })
            c(dynamicTabIndicatorColor, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerTabIndicatorColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerTabIndicatorTheme()))
                c(3, ProviderTransformer(appColor, getTransformerTabIndicatorColor()))
                c(4, ProviderTransformer(appTheme, getTransformerTabIndicatorTheme()))
            })
            c(dynamicTint, h_2<ProviderTransformer<*>>(5).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer(eventColor, getTransformerTintableViewColor()))
                c(2, ProviderTransformer(eventTheme, getTransformerTintableViewTheme()))
                c(3, ProviderTransformer(appColor, getTransformerTintableViewColor()))
                c(4, ProviderTransformer(appTheme, getTransformerTintableViewTheme()))
            })
            // One text transformer instance is shared by all string entries.
            val transformer = getTransformerText()
            // For dynamicText the keys choose a string entry rather than a color source. The entry
            // gives null until the matching strings have arrived.
            c(dynamicText, h_2<ProviderTransformer<*>>(10).apply {
                c(0, getNoTransformer())
                c(1, ProviderTransformer({ appStrings?.events?.searchHint }, transformer))
                c(2, ProviderTransformer({ appStrings?.events?.past }, transformer))
                c(4, ProviderTransformer({ eventStrings?.profileDelete?.title }, transformer))
                c(3, ProviderTransformer({ eventStrings?.profileReport?.title }, transformer))
            })
        }
    }

    /**
     * Views are only updated while attached. Detached views are covered by attachListener when
     * they attach again.
     */
    private fun applyToAttachedViews() {
        viewAttributes.forEach { (view, attributes) ->
            if (view.isAttachedToWindow) {
                applyAttributesToView(view, attributes)
            }
        }
    }

    /**
     * The default style attribute is looked up by the exact runtime class. A class missing from
     * defaultStyles gets 0, meaning no default style.
     */
    override fun a(view: View, attrs: AttributeSet?) =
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
            val viewAttributes = SparseIntArray()
            val viewTransformers = h_2<Function2<View, *, Unit>>()
            val background = getInt(R.styleable.DynamicStyle_dynamicBackground, 0)
            // Zero is the default when the attribute is absent, and it also means "none", so only
            // positive values are recorded.
            if (background > 0) {
                viewAttributes.put(dynamicBackground, background)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicBackgroundTransformer))
                        ?.apply {
                            viewTransformers.c(dynamicBackground, this)
                        }
            }
            val textColor = getInt(R.styleable.DynamicStyle_dynamicTextColor, 0)
            if (textColor > 0) {
                viewAttributes.put(dynamicTextColor, textColor)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicTextColorTransformer))
                        ?.apply {
                            viewTransformers.c(dynamicTextColor, this)
                        }
            }
            // Hint color, progress bar tint, tab indicator, tint and text read no transformer
            // name, so they always use the default transformer.
            val textHintColor = getInt(R.styleable.DynamicStyle_dynamicTextColorHint, 0)
            if (textHintColor > 0) {
                viewAttributes.put(dynamicTextColorHint, textHintColor)
            }
            val imageTint = getInt(R.styleable.DynamicStyle_dynamicImageTint, 0)
            if (imageTint > 0) {
                viewAttributes.put(dynamicImageTint, imageTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicImageTintTransformer))
                        ?.apply {
                            viewTransformers.c(dynamicImageTint, this)
                        }
            }
            val backgroundTint = getInt(R.styleable.DynamicStyle_dynamicBackgroundTint, 0)
            if (backgroundTint > 0) {
                viewAttributes.put(dynamicBackgroundTint, backgroundTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicBackgroundTintTransformer))
                        ?.apply {
                            viewTransformers.c(dynamicBackgroundTint, this)
                        }
            }
            val compoundDrawableTint = getInt(R.styleable.DynamicStyle_dynamicCompoundDrawableTint, 0)
            if (compoundDrawableTint > 0) {
                viewAttributes.put(dynamicCompoundDrawableTint, compoundDrawableTint)
                createTransformer(getString(R.styleable.DynamicStyle_dynamicCompoundDrawableTintTransformer))
                        ?.apply {
                            viewTransformers.c(dynamicCompoundDrawableTint, this)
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
            // Only views with at least one dynamic attribute are tracked, so plain views add no
            // map entry and no listener.
            if (viewAttributes.size() > 0) {
                this@DynamicValuesManager.viewAttributes.put(view, viewAttributes)
                view.addOnAttachStateChangeListener(attachListener)
            }
            if (viewTransformers.d() > 0) {
                viewSetters.put(view, viewTransformers)
            }
            // Applies once at inflation, so the view shows current values before its first attach.
            // Later changes come through attachListener or applyToAttachedViews. With an empty
            // array this does nothing.
            applyAttributesToView(view, viewAttributes)
            // The TypedArray must not be read after this.
            recycle()
        }
    }

    /**
     * The name must be a fully qualified class of a DynamicValueTransformer with a public
     * no-argument constructor. Instances are cached by name, so views naming the same class share
     * one instance. A missing class, constructor failure or wrong type is logged and gives null,
     * and the view then uses the default transformer. Failures are not cached, so each inflation
     * naming a broken class tries again.
     */
    private fun createTransformer(name: String?): Function2<View, *, Unit>? {
        if (name != null) {
            return transformerCache.b(name)
                    ?: try {
                        (Class.forName(name).newInstance() as DynamicValueTransformer<*>)
                                .apply { transformerCache.a(name, this) }
                    } catch (t: Throwable) {
                        Logger.error("DynamicUi", "Unable to create a custom setter for name '$name'", t)
                        null
                    }
        }
        return null
    }

    private fun applyAttributesToView(view: View, attributes: SparseIntArray) {
        // Walks every recorded attribute. For example, a view whose XML sets dynamicTextColor to 3
        // was recorded as dynamicTextColor → 3, so this picks the app color provider with the text
        // color transformer. A custom transformer registered for the view replaces that default
        // transformer.
        val viewSetterMap = viewSetters[view]
        for (i in 0 until attributes.size()) {
            val attributeType = attributes.keyAt(i)
            val attributeValue = attributes.valueAt(i)
            // Attribute types with no setter table are ignored.
            valueSetters.a(attributeType)?.let { setterMap ->
                dynamicAttrs.a(attributeType)?.let { attrs ->
                    val transformer = viewSetterMap?.a(attributeType) as? Function2<View, *, Unit>
                    for (attr in attrs) {
                        // A value is applied only when it is one of the entries returned from
                        // dynamicAttrs for this type. Any other number in the XML does nothing.
                        if (attributeValue == attr) {
                            val setter = setterMap.a(attr)
                            // Value 0 maps to the no-op entry and is skipped here, so "none"
                            // leaves the view as inflated.
                            if (setter !== getNoTransformer() && setter != null) {
                                if (transformer != null) setter.applyWithTransformer(view, transformer)
                                else setter.applyWithTransformer(view)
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
        // Three independent streams. Each one stores its own part and then reapplies everything to
        // attached views, so an update to one part repaints with the latest of the other two.
        events.observeSnapshot()
                .j(EventSettingsSelector.instance)
                .a(io.reactivex.z.c.a.a())
                .a(
                        {
                            eventSettings = it
                            applyToAttachedViews()
                        },
                        { }
                )
        events.observeSnapshot()
                .j(EventStringsSelector.instance)
                .a(io.reactivex.z.c.a.a())
                .a(
                        {
                            eventStrings = it
                            applyToAttachedViews()
                        },
                        { }
                )
        appStringsRepository.observeStrings()
                .a(io.reactivex.z.c.a.a())
                .a(
                        {
                            appStrings = it
                            applyToAttachedViews()
                        },
                        { }
                )
    }

    /**
     * Shared single instances so the same selector object is reused on every subscription.
     */
    private class EventSettingsSelector : l_2<EventSnapshot, q<out EventSettings>> {

        companion object {
            val instance = EventSettingsSelector()
        }

        override fun apply(snapshot: EventSnapshot) = snapshot.observeSettings()
    }

    private class EventStringsSelector : l_2<EventSnapshot, q<out EventStrings>> {

        companion object {
            val instance = EventStringsSelector()
        }

        override fun apply(snapshot: EventSnapshot) = snapshot.observeStrings()
    }
}
