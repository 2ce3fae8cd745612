package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import io.reactivex.Single

/**
 * The event's profile form, read from its content path.
 */
interface EventsApi {

    fun getProfileFields(contentPath: String): Single<List<ProfileFieldGroup>>
}
