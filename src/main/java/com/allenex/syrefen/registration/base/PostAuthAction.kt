package com.allenex.syrefen.registration.base

import com.allenex.syrefen.profile.data.ProfileEntity
import io.reactivex.Single

/**
 * A sign-in that went through on a registration screen: the event and the signed-in profile.
 * The screen that asked for it hands it to its handler.
 */
data class PostAuthAction(val eventId: Long, val profileId: Long)

fun Single<ProfileEntity>.toPostAuthAction(): Single<PostAuthAction> =
    map { PostAuthAction(it.eventId, it.profileId) }
