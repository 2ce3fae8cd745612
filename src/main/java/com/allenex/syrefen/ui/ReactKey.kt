/*
 * Opens a React-driven screen for an event using a ReactConfig. componentId may be null here.
 * createView hands the injected ReactViewFactory an auth navigator built around an
 * AuthSourceRouter, a PathRouter, a NavigationPresenter fed with mapped badges, and a
 * ReactViewCloser, all bound to the same context.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.react.ReactConfig
import com.allenex.syrefen.react.ReactViewFactory
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.apppath.PathRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.registration.auth.AuthSourceRouter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * config is a constructor property, so it is parcelled and compared in equals. Its type must
 * therefore be one that Parcelize can write.
 */
@Parcelize
data class ReactKey(
        val eventId: Long,
        override val componentId: String?,
        val config: ReactConfig
) : ViewKey, ComponentKey, Parcelable, KoinComponent {

    /**
     * This lookup and the two below are resolved lazily on first use and skipped when parcelling.
     */
    @IgnoredOnParcel
    private val viewFactory by inject<ReactViewFactory>()

    @IgnoredOnParcel
    private val authFactory by inject<AuthNavigatorFactory>()

    @IgnoredOnParcel
    private val badges by inject<BadgeService>()

    /**
     * Auth flows started from this screen are always tagged AuthSource.FEED, whatever the config
     * holds.
     */
    override fun createView(context: Context): View {
        return viewFactory.createView(
                context,
                eventId,
                config,
                authFactory.create(AuthSourceRouter(context, eventId, AuthSource.FEED)),
                PathRouter(context),
                NavigationPresenter(context, BadgeMapper.map(badges)),
                ReactViewCloser(context)
        )
    }
}
