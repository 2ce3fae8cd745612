/*
 * Declares a Koin module that binds each registration screen's view factory interface to a default
 * instance. ToolbarFactory is bound under its own class. Every binding is a single, so each
 * factory is created once, on first request, and reused by every screen built afterwards.
 */
package com.allenex.syrefen.registration

import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.enterpin.EnterPinViewFactory
import com.allenex.syrefen.registration.enterpin.ViewFactory
import com.allenex.syrefen.registration.selectmethod.DefaultSelectMethodViewFactory
import com.allenex.syrefen.registration.selectmethod.SelectMethodViewFactory
import com.allenex.syrefen.registration.welcome.DefaultWelcomeViewFactory
import com.allenex.syrefen.registration.welcome.WelcomeViewFactory
import com.allenex.syrefen.registration.root.DefaultRootViewFactory
import com.allenex.syrefen.registration.root.RootViewFactory
import com.allenex.syrefen.registration.quckstart.DefaultQuickstartViewFactory
import com.allenex.syrefen.registration.quckstart.QuickstartViewFactory
import com.allenex.syrefen.registration.attendees.AuthAttendees
import com.allenex.syrefen.registration.attendees.DefaultAttendeesViewFactory
import com.allenex.syrefen.registration.entername.AuthEnterName
import com.allenex.syrefen.registration.entername.DefaultEnterNameViewFactory
import com.allenex.syrefen.registration.requestpin.AuthRequestPin
import com.allenex.syrefen.registration.requestpin.DefaultRequestPinViewFactory
import org.koin.dsl.module

/**
 * The registration screens' factories.
 */
val registrationModule = module {

    single<RootViewFactory> { DefaultRootViewFactory() }

    // Bound under its concrete class because it implements no interface, so callers inject
    // ToolbarFactory itself.
    single { ToolbarFactory() }

    single<SelectMethodViewFactory> { DefaultSelectMethodViewFactory() }

    // Unlike the nested AuthXxx.ViewFactory types, this binds the bare ViewFactory interface of
    // the enterpin package. Injecting ViewFactory therefore yields the Enter PIN factory.
    single<ViewFactory> { EnterPinViewFactory() }

    single<WelcomeViewFactory> { DefaultWelcomeViewFactory() }

    single<QuickstartViewFactory> { DefaultQuickstartViewFactory() }

    single<AuthEnterName.ViewFactory> { DefaultEnterNameViewFactory() }

    single<AuthAttendees.ViewFactory> { DefaultAttendeesViewFactory() }

    single<AuthRequestPin.ViewFactory> { DefaultRequestPinViewFactory() }
}
