package com.allenex.syrefen.profile.ui.card

import android.content.Context
import android.view.View
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * The signed-in attendee's card: photo, name, company and position, and a QR code other attendees
 * scan.
 */
object ProfileCard {

    /**
     * ownerProfileId and profileId go into the QR code with the name.
     */
    data class Data(
        val ownerProfileId: Long,
        val profileId: Long,
        val fullName: String,
        val imageUrl: String?,
        val company: String?,
        val position: String?
    )

    interface ViewFactory {
        fun create(context: Context, eventId: Long, navigationPresenter: NavigationPresenter, router: ProfileCardNavigator): View
    }
}
