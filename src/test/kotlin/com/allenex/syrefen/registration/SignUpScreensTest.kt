package com.allenex.syrefen.registration

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.allenex.syrefen.country.ui.Country
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.country.ui.CountrySelectorView
import com.allenex.syrefen.factory.CountrySelectorFactory
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.registration.entername.DefaultEnterNameViewFactory
import com.allenex.syrefen.registration.entername.NameListener
import com.allenex.syrefen.registration.requestpin.AuthRequestPinModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicReference

/** The sign-up screens: the attendee's name and the phone country. */
@RunWith(RobolectricTestRunner::class)
class SignUpScreensTest {

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }

    @Test
    fun anEmptyFirstNameIsRefusedAndAFullNameGoesOnToThePinRequest() {
        val entered = mutableListOf<Any?>()
        val view = DefaultEnterNameViewFactory().create(activity, 1001L, "Sokolov", fake<ToolbarPresenter> { _, _ -> false },
            fake<NameListener> { name, args -> entered += "$name ${args.toList()}"; Unit })
        val first = view.findViewById<EditText>(R.id.authEnterNameFirstView)
        val proceed = view.findViewById<Button>(R.id.authEnterNameContinueButton)

        first.setText("   ")
        proceed.performClick()
        assertEquals(activity.getString(R.string.auth_enter_name_error_empty), first.error?.toString())
        assertEquals(emptyList<Any?>(), entered)

        first.setText(" Dmitry ")
        proceed.performClick()
        assertEquals(listOf("onNameEntered [${RegistrationContact("Dmitry", "Sokolov")}]"), entered)
    }

    @Test
    fun theCountryChosenGivesThePinRequestItsPhoneCode() {
        val shared = CountryCode(null, null, 0)
        val presenter = CountrySelectorFactory.createPresenter(
            CountrySelectorFactory.createInteractor(activity, shared), CountrySelectorFactory.createRepository(activity))
        val shown = mutableListOf<List<Country>>()
        var closed = false
        presenter.attach(fake<CountrySelectorView> { name, args ->
            if (name == "close") closed = true else @Suppress("UNCHECKED_CAST") shown.add(args[0] as List<Country>); Unit
        })

        presenter.onQueryChanged("+49")
        val germany = shown.last().single()
        presenter.onCountryClicked(germany)

        assertEquals(true, closed)
        startKoin { }
        val detected = try {
            AuthRequestPinModel(activity, 1001L, shared, RegistrationContact("Ivan", "Petrov"), AtomicReference(), RegistrationScopeModel())
                .detectCountry().blockingGet()
        } finally {
            stopKoin()
        }
        assertEquals(listOf("DE", 49), listOf(detected.code, detected.phoneCode))
        assertNotNull(germany.name)
    }
}
