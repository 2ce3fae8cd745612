/*
 * Inflates the quickstart layout and sends the toolbar's skip and exit, Continue and the other
 * button to the presenter. The presenter then drives the view through QuickstartView. Attaching to
 * the window attaches the presenter, which loads the attendee's name. Detaching clears the
 * presenter's subscriptions.
 */
package com.allenex.syrefen.registration.quckstart

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed

/**
 * "Continue as <name>": one button signs in as the known attendee, the other leads to the usual
 * sign-in.
 */
internal class QuickstartLayout(context: Context) : LinearLayout(context), QuickstartView, ScreenNamed {

    /**
     * Must be set before the view is attached or clicked.
     */
    lateinit var presenter: QuickstartPresenter

    override val screenName = "Auth: Quickstart"

    private val toolbar: AuthToolbarView

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_quickstart_view, this)
        toolbar = findViewById(R.id.authQuickstartToolbar)
        // The click lambdas read presenter only when clicked, so init can register them before the
        // presenter is assigned.
        toolbar.setSkipExitListener({ presenter.onSkipClicked() }, { presenter.onExitClicked() })
        findViewById<Button>(R.id.authQuickstartContinueButton).setOnClickListener { presenter.onContinueClicked() }
        findViewById<Button>(R.id.authQuickstartOtherButton).setOnClickListener { presenter.onOtherClicked() }
    }

    fun setNavigationPresenter(navigationPresenter: NavigationPresenter) = toolbar.setNavigationPresenter(navigationPresenter)

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) = toolbar.setPresenter(toolbarPresenter)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach starts a new name load, so a re-attached view shows the name again.
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun showName(name: String) {
        findViewById<TextView>(R.id.authQuickstartNameView).text = name
    }

    override fun showLoading(loading: Boolean) {
        // INVISIBLE keeps the spinner's space so the layout does not shift. Continue stays
        // disabled while a sign-in runs, but the other button stays enabled.
        findViewById<View>(R.id.authQuickstartProgressView).visibility = if (loading) VISIBLE else INVISIBLE
        findViewById<Button>(R.id.authQuickstartContinueButton).isEnabled = !loading
    }

    override fun showError(message: CharSequence) {
        // The OK button only dismisses the dialog, and the screen stays where it was.
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
