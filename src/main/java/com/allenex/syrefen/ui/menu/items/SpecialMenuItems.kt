package com.allenex.syrefen.ui.menu.items

import com.minyushov.adapter.AdapterItem

/**
 * The application entries that leave the components: exit goes back from the event, the
 * attendee info opens the event's own page.
 */
object SpecialMenuItems {

    fun isBackItem(item: AdapterItem): Boolean =
            item is MenuApplicationItem && item.type == MenuApplicationItem.Type.EXIT

    fun isEventItem(item: AdapterItem): Boolean =
            item is MenuApplicationItem && item.type == MenuApplicationItem.Type.PROFILE
}
