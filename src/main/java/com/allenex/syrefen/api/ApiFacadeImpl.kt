package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.ClientConfig

/**
 * Parameters declared override val implement ApiFacade's properties. Dropping override or val from
 * any of them breaks the interface.
 */
class ApiFacadeImpl(
        mobileApiSettings: ClientConfig,
        filesApi: FilesApi,
        applicationApi: ServerTimeSource,
        override val eventsApi: EventInfoApi,
        override val attendeesApi: AttendeesApi,
        questionsApi: NetworkStatus,
        pollsApi: FeedbackApi,
        override val userApi: UserApi,
        favoritesApi: FavoritesApi,
        override val meetingsApi: MeetingsApi,
        override val mapsApi: IndoorMapsApi,
        override val tagsApi: TagsApi,
        override val profileApi: EventsApi,
        socialNetworkApi: SocialApi

) : ApiFacade
