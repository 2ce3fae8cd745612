/*
 * Calls a profile card screen accepts: its card data, a QR code bitmap, a policy title or a full
 * policy.
 */
package com.allenex.syrefen.profile.ui.card

import android.graphics.Bitmap

interface ProfileCardViewContract {

    fun showCard(data: ProfileCard.Data)

    fun showQrCode(bitmap: Bitmap)

    fun showPolicyTitle(title: String)

    fun showPolicy(title: String, text: String)
}
