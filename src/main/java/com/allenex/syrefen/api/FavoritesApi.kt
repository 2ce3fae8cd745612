package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.entities.operations.FavoritesRequest
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesResponse
import io.reactivex.Single
import java.util.Date

/**
 * Sends the user's favorites and reads those changed since a date.
 */
interface FavoritesApi {

    fun postFavorites(request: FavoritesRequest): Single<FavoritesResponse>

    fun getFavorites(since: Date): Single<FavoritesResponse>
}
