package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.base.BaseModel
import com.allenex.syrefen.registration.base.PostAuthAction
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

internal interface SelectMethodModel : BaseModel {

    fun getSearchResults(): List<ProfileSearchItem>

    fun closeIfInitial()

    /**
     * The event's own "user not found" text; empty when it has none.
     */
    fun observeErrorMessage(): Maybe<String>

    fun auth(token: SocialAuthMethod.SocialAuthResult): Single<PostAuthAction>

    fun action(query: String): Single<AuthSelectMethod.Action>

    /**
     * Emits true once the attendee is signed in to the event.
     */
    fun moderationStatus(): Observable<Boolean>
}
