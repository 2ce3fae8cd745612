/*
 * The display calls an attendee's info screen receives: list items, an image sheet, and empty and
 * list visibility.
 */
package com.allenex.syrefen.attendees.ui.details.info

import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.minyushov.adapter.AdapterItem

interface AttendeeInfoViewContract {

    fun showItems(items: List<AdapterItem>)

    fun showSheet(sheet: DialogFactory.ImageSource)

    fun showEmpty()

    fun hideEmpty()

    fun showList()

    fun hideList()
}
