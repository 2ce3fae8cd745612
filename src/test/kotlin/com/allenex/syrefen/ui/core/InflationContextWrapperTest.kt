/*
 * Checks that an InflationContextWrapper built with a listener reports each view inflated through
 * it, including views that a Factory2 on a cloned inflater creates itself. The test clones the
 * inflater in the wrapped context and installs a factory that turns TextView tags into
 * AppCompatTextView. It then inflates the menu header layout into a FrameLayout and compares the
 * heard views with the layout's ids, in inflation order.
 */
package com.allenex.syrefen.ui.core

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.allenex.syrefen.ui.core.inflation.InflationContextWrapper
import com.allenex.syrefen.ui.core.inflation.OnViewCreatedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
class InflationContextWrapperTest {

    private val heard = mutableListOf<View>()
    /**
     * Wraps a themed context so the layout's theme attributes resolve. The listener appends every
     * view it is told about, in the order it hears them.
     */
    private val context = InflationContextWrapper.Builder(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
            .addListener(object : OnViewCreatedListener {
                override fun onViewCreated(view: View, attrs: AttributeSet?) {
                    heard += view
                }
            })
            .build()

    @Test
    fun everyInflatedViewIsHeardAlsoWhenTheActivitysFactoryCreatesIt() {
        val inflater = LayoutInflater.from(context).cloneInContext(context)
        // Stands for AppCompat's factory, which the activity sets on its clone of the inflater.
        inflater.factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet) =
                    if (name == "TextView") AppCompatTextView(context, attrs) else null

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) = onCreateView(null, name, context, attrs)
        }

        // attachToRoot is true, so root is the FrameLayout and the inflated views become its
        // children.
        val root = inflater.inflate(R.layout.v_menu_header, FrameLayout(context), true)

        val title = root.findViewById<TextView>(R.id.menu_header_title)
        // Proves the factory's own view was kept and not replaced by a default TextView.
        assertTrue(title is AppCompatTextView)
        // A view without an id has View.NO_ID, which is -1, and coerceAtLeast turns it into 0. The
        // expected list is therefore the image, one view with no id, the icon, then the title.
        assertEquals(listOf(R.id.menu_header_image, 0, R.id.menu_header_icon, R.id.menu_header_title), heard.map { it.id.coerceAtLeast(0) })
    }
}
