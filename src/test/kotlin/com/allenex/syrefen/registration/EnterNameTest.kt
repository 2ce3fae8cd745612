/*
 * Robolectric test of the sign-up's enter-name screen, created with a fixed last name, a toolbar
 * fake and a listener fake that records each call. A blank first name must show the empty-name
 * error and call nothing. A padded first name must reach the listener trimmed, paired with the
 * fixed last name, as one onNameEntered call.
 */
package com.allenex.syrefen.registration

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.allenex.syrefen.fake
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.registration.entername.DefaultEnterNameViewFactory
import com.allenex.syrefen.registration.entername.NameListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The sign-up's enter-name screen. */
@RunWith(RobolectricTestRunner::class)
class EnterNameTest {

    /**
     * A new activity for each test instance, themed so the AppCompat widgets can inflate.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }

    @Test
    fun anEmptyFirstNameIsRefusedAndAFullNameGoesOnToThePinRequest() {
        val entered = mutableListOf<Any?>()
        val view = DefaultEnterNameViewFactory().create(activity, 1001L, "Sokolov", fake<ToolbarPresenter> { _, _ -> false },
            fake<NameListener> { name, args -> entered += "$name ${args.toList()}"; Unit })
        val first = view.findViewById<EditText>(R.id.authEnterNameFirstView)
        val proceed = view.findViewById<Button>(R.id.authEnterNameContinueButton)

        // Three spaces count as empty, so the error is shown and the listener is not called.
        first.setText("   ")
        proceed.performClick()
        assertEquals(activity.getString(R.string.auth_enter_name_error_empty), first.error?.toString())
        assertEquals(emptyList<Any?>(), entered)

        // The surrounding spaces are trimmed before the name is passed on with the last name given
        // to create.
        first.setText(" Dmitry ")
        proceed.performClick()
        assertEquals(listOf("onNameEntered [${RegistrationContact("Dmitry", "Sokolov")}]"), entered)
    }
}
