package com.allenex.syrefen.multievent

import com.allenex.syrefen.multievent.data.DefaultEventInfo
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.multievent.ui.details.EventDetailsFactory
import com.allenex.syrefen.multievent.ui.details.EventDetailsScreenFactory
import org.koin.dsl.module

/**
 * The event listing and the screens that choose and open an event.
 */
val eventsModule = module {

    single<EventInfo> { DefaultEventInfo(api = get(), appPublicId = getProperty("app.publicId"), locales = get()) }

    single<EventDetailsFactory> { EventDetailsScreenFactory() }
}
