/*
 * Forwards favorites uploads and downloads to the mobile API. For downloads it first converts the
 * since date into the API's string form.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesRequest
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesResponse
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.Date

class FavoritesRepository(

        private val mobileApi: MobileApi

) : FavoritesApi {

    override fun postFavorites(request: FavoritesRequest): Single<FavoritesResponse> =
            mobileApi.postFavorites(request)

    /**
     * Wrapping the date in Single.just delays formatting and the request until subscription. Any
     * formatting exception therefore arrives as an Rx error instead of being thrown here.
     */
    override fun getFavorites(since: Date): Single<FavoritesResponse> =
            Single.just(since)
                    .map(DateToStringMapper)
                    .flatMap { mobileApi.getFavorites(it) }

    private object DateToStringMapper : Function<Date, String> {

        /**
         * The formatDate flags match those used for the attendee since time.
         */
        override fun apply(`object`: Date): String = `object`.formatDate(true, false)
    }
}
