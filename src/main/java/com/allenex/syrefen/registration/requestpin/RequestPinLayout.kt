/*
 * Inflates the request-PIN form and sends the radio buttons, the country button, Send and the
 * toolbar's skip and exit to the presenter. The presenter, given through the constructor, calls
 * back through RequestPinView to show the country, the offered and chosen confirmation types,
 * loading state, errors and the pending-sign-up dialog. Attaching to the window attaches the
 * presenter, and detaching detaches it.
 */
package com.allenex.syrefen.registration.requestpin

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed

/**
 * Because the presenter arrives through the constructor, the listeners set in init already have
 * it.
 */
internal class RequestPinLayout(context: Context, private val presenter: RequestPinPresenter)
    : LinearLayout(context), RequestPinView, ScreenNamed {

    override val screenName = "Auth: Request PIN"

    private val toolbar: AuthToolbarView
    private val country: Button
    private val input: EditText
    private val sms: RadioButton
    private val email: RadioButton

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_request_pin_view, this)
        toolbar = findViewById(R.id.authRequestPinToolbar)
        country = findViewById(R.id.authRequestPinCountryButton)
        input = findViewById(R.id.authRequestPinInputView)
        sms = findViewById(R.id.authRequestPinSmsButton)
        email = findViewById(R.id.authRequestPinEmailButton)
        toolbar.setSkipExitListener({ presenter.onSkipClicked() }, { presenter.onExitClicked() })
        sms.setOnClickListener { presenter.onConfirmationTypeSelected(ConfirmationType.SMS) }
        email.setOnClickListener { presenter.onConfirmationTypeSelected(ConfirmationType.EMAIL) }
        country.setOnClickListener { presenter.onCountryClicked() }
        // The raw text is passed as typed; the presenter trims or normalizes it for the chosen
        // type.
        findViewById<Button>(R.id.authRequestPinSendButton).setOnClickListener { presenter.onSendClicked(input.text.toString()) }
    }

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) = toolbar.setPresenter(toolbarPresenter)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun showCountry(code: CountryCode) {
        // Example: a phoneCode of 49 shows "+49". A country without a phoneCode shows its code
        // instead.
        country.text = code.phoneCode?.let { "+$it" } ?: code.code
        // A flag of 0 leaves the button with no start drawable.
        country.setCompoundDrawablesRelativeWithIntrinsicBounds(code.flag.takeIf { it != 0 } ?: 0, 0, 0, 0)
    }

    override fun showConfirmationTypes(types: Set<ConfirmationType>) {
        // A type that is not offered is GONE. An empty set hides both buttons.
        sms.visibility = if (ConfirmationType.SMS in types) VISIBLE else GONE
        email.visibility = if (ConfirmationType.EMAIL in types) VISIBLE else GONE
    }

    override fun showConfirmationType(type: ConfirmationType) {
        // Exactly one button ends up checked for SMS or EMAIL. The country button, the keyboard
        // and the hint all follow the type: a phone keyboard and the phone hint for SMS, an e-mail
        // keyboard and hint otherwise.
        sms.isChecked = type == ConfirmationType.SMS
        email.isChecked = type == ConfirmationType.EMAIL
        country.visibility = if (type == ConfirmationType.SMS) VISIBLE else GONE
        input.inputType = if (type == ConfirmationType.SMS) InputType.TYPE_CLASS_PHONE
        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        input.setHint(if (type == ConfirmationType.SMS) R.string.auth_request_pin_phone_hint else R.string.auth_request_pin_email_hint)
    }

    override fun showLoading(loading: Boolean) {
        // Only Send is disabled while registering; the screen shows no spinner.
        findViewById<View>(R.id.authRequestPinSendButton).isEnabled = !loading
    }

    override fun showError(message: CharSequence) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showSignupPending() {
        // Pressing OK on the pending dialog runs onSkipClicked, which closes the flow through the
        // router.
        AlertDialog.Builder(context).setMessage(R.string.auth_signup_pending)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.onSkipClicked() }.show()
    }
}
