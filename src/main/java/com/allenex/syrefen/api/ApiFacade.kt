/*
 * Bundles seven API interfaces behind one object, each exposed as a read-only property.
 */
package com.allenex.syrefen.api

interface ApiFacade {

    val eventsApi: EventInfoApi

    val meetingsApi: MeetingsApi

    val userApi: UserApi

    val mapsApi: IndoorMapsApi

    val attendeesApi: AttendeesApi

    val tagsApi: TagsApi

    val profileApi: EventsApi
}
