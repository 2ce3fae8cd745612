package com.allenex.syrefen.registration.quckstart

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * Builds the quickstart screen: sign in to the event as an attendee already known on this device.
 */
interface QuickstartViewFactory {

    fun create(
        context: Context,
        eventId: Long,
        attendeeId: Long,
        completeOnboarding: Boolean,
        navigationPresenter: NavigationPresenter,
        toolbar: ToolbarPresenter,
        router: QuickstartNavigator,
        callbacks: RegistrationNavigation
    ): View
}

/**
 * Each call creates a fresh layout and a fresh QuickstartModel bound to this eventId and
 * attendeeId.
 */
internal class DefaultQuickstartViewFactory : QuickstartViewFactory {

    override fun create(
        context: Context,
        eventId: Long,
        attendeeId: Long,
        completeOnboarding: Boolean,
        navigationPresenter: NavigationPresenter,
        toolbar: ToolbarPresenter,
        router: QuickstartNavigator,
        callbacks: RegistrationNavigation
    ): View = QuickstartLayout(context).apply {
        // Assigning the presenter inside apply, before the view is returned, meets the lateinit
        // rule. The view cannot be attached or clicked before this point.
        presenter = QuickstartPresenter(context, QuickstartModel(eventId, attendeeId), completeOnboarding, router, callbacks)
        setNavigationPresenter(navigationPresenter)
        setToolbarPresenter(toolbar)
    }
}
