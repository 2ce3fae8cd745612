/*
 * Data source that the presenter loads on bind and clears on unbind, exposing list items and
 * contact data as flows.
 */
package com.allenex.syrefen.attendees.ui.details.info

import com.minyushov.adapter.AdapterItem
import kotlinx.coroutines.flow.Flow

interface AttendeeInfoModel2 {

    fun load()

    fun clear()

    fun getItems(): Flow<List<AdapterItem>>

    fun setTitle(title: String)

    fun getContactData(): Flow<AttendeeContactData>
}
