/*
 * Receives the taps from a sessions list, split into sessions and advertisements.
 */
package com.allenex.syrefen.schedule.ui.list

import com.allenex.syrefen.schedule.ui.common.data.SessionItem

/**
 * Navigation from a sessions list.
 */
interface SessionsListRouter {
    fun showSession(session: SessionItem.Session)

    fun showAdvertisement(advertisement: SessionItem.Advertisement)
}
