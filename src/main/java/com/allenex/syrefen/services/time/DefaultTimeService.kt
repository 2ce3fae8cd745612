/*
 * Fetches the server's date once when started and stores how far it is from the device clock, and
 * now() adds that offset to the device time. Until the fetch succeeds, or if it fails, the offset
 * stays zero and now() is plain device time.
 */
package com.allenex.syrefen.services.time

import com.allenex.syrefen.api.ServerTimeSource
import com.allenex.syrefen.logging.Logger
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * Keeps how far the server's clock is from the device's.
 */
class DefaultTimeService(private val source: ServerTimeSource) : TimeService {

    /**
     * Volatile because the io thread writes the offset while callers of now() read it on other
     * threads.
     */
    @Volatile
    private var offset = 0L

    override fun start() {
        source.getServerDate()
            .subscribeOn(Schedulers.io())
            .subscribe({ date ->
                offset = date.time - System.currentTimeMillis()
                Logger.info(TAG, "Server time is ${offset / 1000} s ahead of the device")
            }, { error ->
                Logger.error(TAG, "Unable to get the server time", error)
            })
    }

    override fun now(): Date = Date(System.currentTimeMillis() + offset)

    companion object {
        private const val TAG = "TimeService"
    }
}
