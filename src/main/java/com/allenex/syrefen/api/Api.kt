/*
 * Declares a Koin module that wires the networking stack: one shared HTTP client built from the
 * "api.settings" client config, service interfaces created over that client, and repositories
 * implementing the API interfaces, all gathered into one facade. Each definition is a lazily
 * created singleton, so declaration order here does not matter, but the properties must be set
 * before first resolution.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.common.HttpClient
import com.allenex.syrefen.api.common.HttpConfig
import com.allenex.syrefen.api.common.HttpHeaders
import com.allenex.syrefen.api.common.ServiceFactory
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.servertime.ServerTimeApi
import com.allenex.syrefen.logging.Logger
import org.koin.core.module.Module
import org.koin.dsl.module

public val apiModule: Module = module {

    // Headers and HTTP config both come from the same ClientConfig property, and every log message
    // is tagged "API".
    single { HttpClient.create(HttpHeaders.create(getProperty<ClientConfig>("api.settings")), { Logger.log("API", it) }, HttpConfig.create(getProperty<ClientConfig>("api.settings").file)) }

    single<MobileApi> { ServiceFactory.create(MobileApi::class, getProperty<ClientConfig>("api.settings").baseUrl, get()) }
    single<ContentFileApi> { ServiceFactory.create(ContentFileApi::class, getProperty<ClientConfig>("api.settings").baseUrl, get()) }
    // Server time uses its own URL property rather than the config's base URL, while still sharing
    // the HTTP client.
    single<ServerTimeApi> { ServiceFactory.create(ServerTimeApi::class, getProperty<String>("api.url.time"), get()) }

    single<ServerTimeSource> { TimeRepository(get(), get(), get()) }
    single<EventInfoApi> { EventsRepository(get(), get()) }
    single<AttendeesApi> { DefaultAttendeesApi(get()) }
    single<UserApi> { MobileApiRepository(get()) }
    single<FavoritesApi> { FavoritesRepository(get()) }
    single<MeetingsApi> { DefaultMeetingsApi(get()) }
    single<IndoorMapsApi> { DefaultIndoorMapsApi(get()) }
    single<TagsApi> { ContentTagRepository(get()) }
    single<EventsApi> { DefaultEventsApi(get()) }

    single<ApiFacade> {
        // Each get() is resolved by the type of ApiFacadeImpl's parameter at that position, not by
        // the order of the definitions above.
        ApiFacadeImpl(getProperty("api.settings"), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
}
