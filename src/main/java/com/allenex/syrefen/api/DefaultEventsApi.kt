/*
 * Implements EventsApi by handing the content path straight to the content file API, with no
 * mapping or error handling added here.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import io.reactivex.Single

/**
 * The profile form from the content file API.
 */
class DefaultEventsApi(private val contentApi: ContentFileApi) : EventsApi {

    override fun getProfileFields(contentPath: String): Single<List<ProfileFieldGroup>> =
        contentApi.fetchProfileModel(contentPath)
}
