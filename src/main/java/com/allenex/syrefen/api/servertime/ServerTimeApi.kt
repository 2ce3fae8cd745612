/*
 * Retrofit interface with one GET call that emits the server's UTC time once as an RxJava Single.
 */
package com.allenex.syrefen.api.servertime

import com.allenex.syrefen.api.time.entities.ServerTime
import io.reactivex.Single
import retrofit2.http.GET

interface ServerTimeApi {

    @GET("api/GetUTCTime")
    fun getUtcTime(): Single<ServerTime>
}
