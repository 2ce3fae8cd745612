/*
 * Supplies the server's current time by fetching it from the time API. The timestamp arrives in
 * seconds and is converted into a Date.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.contentfiles.ContentFileApi
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.servertime.ServerTimeApi
import com.allenex.syrefen.api.time.entities.ServerTime
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.Date
import java.util.concurrent.TimeUnit

class TimeRepository(
        mobileApi: MobileApi,
        contentApi: ContentFileApi,
        private val timeApi: ServerTimeApi
) : ServerTimeSource {

    override fun getServerDate(): Single<Date> =
            timeApi.getUtcTime().map(ServerTimeMapper)

    private object ServerTimeMapper : Function<ServerTime, Date> {

        // A timestamp of 90 seconds becomes 90000 ms. TimeUnit.convert clamps an overflowing
        // result to Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
        override fun apply(t: ServerTime): Date = Date(TimeUnit.MILLISECONDS.convert(t.timestamp,
                TimeUnit.SECONDS))

    }
}
