/*
 * Draws the profile card from its layout and forwards the edit and policy clicks to
 * ProfileCardPresenter. The presenter calls back to fill in the name, company, position, photo, QR
 * code and policy link. The presenter is bound when the view joins a window and unbound when it
 * leaves, and both clicks are ignored while no presenter is set.
 */
package com.allenex.syrefen.profile.ui.card

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileDrawables
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.squareup.picasso.Picasso

class ProfileCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ProfileCardViewContract, ScreenNamed {

    override val screenName = "Profile: Card"

    var navigationPresenter: NavigationPresenter? = null
        set(value) {
            field = value
            // A null value leaves the toolbar with whatever presenter it had before.
            value?.let { findViewById<Toolbar>(ProfileIds.profileCardToolbar).setNavigationPresenter(it) }
        }

    // Set before the view joins a window, as the factory does.
    var presenter: ProfileCardPresenter? = null

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, LayoutIds.profile_card_view, this)
        findViewById<View>(ProfileIds.profileCardEdit).setOnClickListener { presenter?.onEditClicked() }
        findViewById<View>(ProfileIds.profileCardPolicy).setOnClickListener { presenter?.onPolicyClicked(this) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.attachView(this)
    }

    override fun onDetachedFromWindow() {
        // Clears the presenter's subscriptions, so no later result reaches this view.
        presenter?.detachView()
        super.onDetachedFromWindow()
    }

    override fun showCard(data: ProfileCard.Data) {
        findViewById<TextView>(ProfileIds.profileCardName).text = data.fullName
        showText(ProfileIds.profileCardCompany, data.company)
        showText(ProfileIds.profileCardPosition, data.position)
        val photo = findViewById<ImageView>(ProfileIds.profileCardPhoto)
        // Cancelling first keeps an earlier photo load from landing after this card.
        Picasso.get().cancelRequest(photo)
        if (data.imageUrl.isNullOrEmpty()) {
            // A null or empty URL shows the empty-photo drawable without starting a load.
            photo.setImageResource(ProfileDrawables.edit_profile_empty_photo)
        } else {
            Picasso.get().load(data.imageUrl).placeholder(ProfileDrawables.edit_profile_empty_photo).into(photo)
        }
    }

    override fun showQrCode(bitmap: Bitmap) {
        findViewById<ImageView>(ProfileIds.profileCardQr).setImageBitmap(bitmap)
    }

    override fun showPolicyTitle(title: String) {
        // The policy link shows the policy's title as its text.
        findViewById<TextView>(ProfileIds.profileCardPolicy).text = title
    }

    override fun showPolicy(title: String, text: String) {
        // Each call opens a new dialog, with the text parsed as HTML.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
            .setPositiveButton(ProfileStrings.common_ok, null)
            .show()
    }

    private fun showText(id: Int, text: String?) {
        findViewById<TextView>(id).apply {
            this.text = text
            // A company or position that is null or empty is hidden rather than shown blank.
            visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
        }
    }
}
