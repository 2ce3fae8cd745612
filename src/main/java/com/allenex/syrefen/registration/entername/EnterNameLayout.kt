/*
 * Builds the enter-name screen, with the toolbar and two text fields. On Continue it passes the
 * typed first and last name to the presenter, along with itself as the EnterNameView that shows
 * errors. The presenter decides which field is wrong; the layout only marks that field and moves
 * focus to it.
 */
package com.allenex.syrefen.registration.entername

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed

internal class EnterNameLayout(context: Context, private val presenter: EnterNamePresenter)
    : LinearLayout(context), EnterNameView, ScreenNamed {

    override val screenName = "Auth: Enter name"

    private val toolbar: AuthToolbarView
    private val firstName: EditText
    private val lastName: EditText

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_enter_name_view, this)
        toolbar = findViewById(R.id.authEnterNameToolbar)
        firstName = findViewById(R.id.authEnterNameFirstView)
        lastName = findViewById(R.id.authEnterNameLastView)
        toolbar.setSkipExitListener({ presenter.onSkipClicked() }, { presenter.onExitClicked() })
        findViewById<Button>(R.id.authEnterNameContinueButton).setOnClickListener {
            // The raw text is passed untrimmed, because trimming and the blank check happen in the
            // presenter.
            presenter.onContinueClicked(this, firstName.text.toString(), lastName.text.toString())
        }
    }

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) = toolbar.setPresenter(toolbarPresenter)

    /**
     * Prefills the last-name field, which the user can still edit before continuing.
     */
    fun setLastName(name: String) = lastName.setText(name)

    override fun showFirstNameError() {
        // Both fields use the same empty-name message.
        firstName.error = context.getString(R.string.auth_enter_name_error_empty)
        firstName.requestFocus()
    }

    override fun showLastNameError() {
        lastName.error = context.getString(R.string.auth_enter_name_error_empty)
        lastName.requestFocus()
    }
}
