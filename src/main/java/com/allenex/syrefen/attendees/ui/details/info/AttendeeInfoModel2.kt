package com.allenex.syrefen.attendees.ui.details.info

import com.minyushov.adapter.g_2
import kotlinx.coroutines.flow.Flow

/**
 * The presenter calls load on bind and clear on unbind.
 */
interface AttendeeInfoModel2 {

    fun load()

    fun clear()

    fun getItems(): Flow<List<g_2>>

    fun setTitle(title: String)

    fun getContactData(): Flow<AttendeeContactData>
}
