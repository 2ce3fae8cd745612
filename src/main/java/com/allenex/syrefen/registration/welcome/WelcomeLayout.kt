/*
 * Shows the welcome screen and passes its lifecycle and button clicks to a presenter that is set
 * from outside after construction. Attaching to the window hands this view to the presenter, and
 * detaching takes it back. onViewAttached, which follows once the presenter holds the view, starts
 * the presenter. showOnboardingInfo then fills in the texts and image, using the app's own strings
 * for any text that is missing.
 */
package com.allenex.syrefen.registration.welcome

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.api.content.entities.EventStrings.OnboardingInfo
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.squareup.picasso.Picasso

/**
 * The welcome screen after sign-in: the event's onboarding text and image, on to the profile or
 * close.
 */
class WelcomeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), WelcomeView, ScreenNamed {

    /**
     * Must be set before the view is attached or clicked.
     */
    lateinit var presenter: WelcomeMvpPresenter

    override val screenName = "Auth: Welcome"

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_welcome_view, this)
        // The click lambdas read presenter only when a click happens, so presenter can be assigned
        // after init as long as it is set before the first click.
        findViewById<Button>(R.id.authWelcomeContinueButton).setOnClickListener { presenter.onContinue() }
        findViewById<Button>(R.id.authWelcomeCloseButton).setOnClickListener { presenter.onClose() }
    }

    /**
     * The presenter is started only once it holds this view, so whatever start leads to has a view
     * to reach.
     */
    override fun onViewAttached() = presenter.start()

    override fun showOnboardingInfo(info: OnboardingInfo) {
        // A null title or description falls back to the screen's default strings.
        findViewById<TextView>(R.id.authWelcomeTitleView).text = info.title ?: context.getString(R.string.auth_welcome_title)
        findViewById<TextView>(R.id.authWelcomeDescriptionView).text =
            info.description ?: context.getString(R.string.auth_welcome_description)
        val image = findViewById<ImageView>(R.id.authWelcomeImageView)
        // A null or empty URL hides the image view instead of leaving an empty space; any other
        // URL is loaded into it by Picasso.
        image.visibility = if (info.imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!info.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(info.imageUrl).into(image)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // presenter must already be assigned here, or the lateinit access throws.
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
    }
}
