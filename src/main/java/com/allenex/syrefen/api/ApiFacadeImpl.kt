/*
 * Implements the facade by storing the API objects passed to its constructor and returning them as
 * its properties. Only the constructor parameters marked override become properties.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.ClientConfig

class ApiFacadeImpl(
        mobileApiSettings: ClientConfig,
        applicationApi: ServerTimeSource,
        override val eventsApi: EventInfoApi,
        override val attendeesApi: AttendeesApi,
        override val userApi: UserApi,
        favoritesApi: FavoritesApi,
        override val meetingsApi: MeetingsApi,
        override val mapsApi: IndoorMapsApi,
        override val tagsApi: TagsApi,
        override val profileApi: EventsApi
) : ApiFacade
