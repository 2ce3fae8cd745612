package com.allenex.syrefen.api

import io.reactivex.Single
import java.util.Date

/**
 * The current time as the time server tells it.
 */
interface ServerTimeSource {

    fun getServerDate(): Single<Date>
}
