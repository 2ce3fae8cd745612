package com.allenex.syrefen.ui.core.inflation

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * The activity's base context: its LayoutInflater creates views as usual and tells the listeners
 * about each one.
 */
class InflationContextWrapper private constructor(
        base: Context,
        private val listeners: List<OnViewCreatedListener>
) : ContextWrapper(base) {

    private var inflater: LayoutInflater? = null

    override fun getSystemService(name: String): Any? =
            if (name == Context.LAYOUT_INFLATER_SERVICE) {
                inflater ?: ListeningInflater(LayoutInflater.from(baseContext), this, listeners).also { inflater = it }
            } else super.getSystemService(name)

    class Builder(private val base: Context) {

        private val listeners = mutableListOf<OnViewCreatedListener>()

        fun addListener(listener: OnViewCreatedListener) = apply { listeners += listener }

        fun build(): ContextWrapper = InflationContextWrapper(base, listeners.toList())
    }

    /**
     * Takes the factory the activity sets (AppCompat's) and wraps it: the factory is asked first,
     * a view it leaves is created here, and each view goes to the listeners. The activity's own
     * inflater is a clone of this one.
     */
    private class ListeningInflater(
            original: LayoutInflater,
            context: Context,
            private val listeners: List<OnViewCreatedListener>
    ) : LayoutInflater(original, context) {

        override fun setFactory2(factory: Factory2) {
            super.setFactory2(object : Factory2 {
                override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                        (factory.onCreateView(parent, name, context, attrs) ?: create(parent, name, context, attrs))
                                ?.also { view -> listeners.forEach { it.onViewCreated(view, attrs) } }

                override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                        onCreateView(null, name, context, attrs)
            })
        }

        override fun setFactory(factory: Factory) = setFactory2(factory as? Factory2 ?: object : Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet) =
                    factory.onCreateView(name, context, attrs)

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) =
                    factory.onCreateView(name, context, attrs)
        })

        private fun create(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                if (name.contains('.')) createView(context, name, null, attrs)
                else PREFIXES.asSequence()
                        .mapNotNull { prefix -> runCatching { createView(context, name, prefix, attrs) }.getOrNull() }
                        .firstOrNull()
                        ?: onCreateView(context, parent, name, attrs)

        // Cloned before the activity sets its factory, so the clone takes AppCompat's.
        override fun cloneInContext(newContext: Context): LayoutInflater =
                ListeningInflater(this, newContext, listeners)

        companion object {
            private val PREFIXES = listOf("android.widget.", "android.webkit.", "android.app.", "android.view.")
        }
    }
}
