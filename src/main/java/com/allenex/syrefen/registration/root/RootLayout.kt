/*
 * Shows the screen offering login or signup, passing button clicks, toolbar menu picks and back
 * presses to a RootPresenter and applying the texts and button state that presenter pushes back.
 * The presenter is bound while the view is attached to a window and detached when it leaves. It
 * must be assigned before attachment or any click, because the lateinit property throws otherwise.
 * Child views are looked up by id on each call rather than kept in fields.
 */
package com.allenex.syrefen.registration.root

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.back.BackPressHandler

/** A view for the 'got an id?' screen. */
internal class RootLayout constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), RootView, BackPressHandler, ScreenNamed {

    /**
     * Set by the creator after construction; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: RootPresenter

    override val screenName = "Auth: Got an ID?"

    init {
        // Lets the layout take system window insets, such as the status bar, as padding.
        fitsSystemWindows = true

        // Adds the layout's children to this view, so the findViewById lookups here and in the
        // setters can find them.
        inflate(context, R.layout.auth_root_view, this)

        val loginButton = findViewById<Button>(R.id.authRootLoginButton)
        loginButton.setOnClickListener { presenter.onLoginClicked() }

        val signupButton = findViewById<Button>(R.id.authRootSignupButton)
        signupButton.setOnClickListener { presenter.onSignupClicked() }

        val toolbar = findViewById<AuthToolbarView>(R.id.authRootToolbar)
        toolbar.setOnMenuItemClickListener { item -> handleMenuItem(item) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this)
    }

    /**
     * The presenter decides; RootPresenterImpl records the press and returns false.
     */
    override fun onBackPressed(): Boolean {
        return presenter.onBackPressed()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the presenter's subscriptions so no updates reach a detached view.
        presenter.detach()
    }

    override fun setLoginButtonTitle(@StringRes titleRes: Int) {
        val loginButton = findViewById<Button>(R.id.authRootLoginButton)
        loginButton.setText(titleRes)
    }

    fun setNavigationPresenter(navigationPresenter: NavigationPresenter) {
        val toolbar = findViewById<AuthToolbarView>(R.id.authRootToolbar)
        toolbar.setNavigationPresenter(navigationPresenter)
    }

    override fun setRegisterButtonVisible(show: Boolean) {
        val signupButton = findViewById<Button>(R.id.authRootSignupButton)
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        signupButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) {
        val toolbar = findViewById<AuthToolbarView>(R.id.authRootToolbar)
        toolbar.setPresenter(toolbarPresenter)
    }

    override fun setTitleAndDescription(title: String?, description: String?) {
        val titleView = findViewById<TextView>(R.id.authRootTitleView)
        titleView.text = title

        val descriptionView = findViewById<TextView>(R.id.authRootDescriptionView)
        descriptionView.text = description
    }

    override fun setDefaultTexts() {
        val titleView = findViewById<TextView>(R.id.authRootTitleView)
        titleView.setText(R.string.auth_title)

        val descriptionView = findViewById<TextView>(R.id.authRootDescriptionView)
        descriptionView.setText(R.string.auth_root_description)
    }

    /**
     * Returns true only for the skip and exit items, which go to the presenter; any other item
     * returns false and is not consumed.
     */
    private fun handleMenuItem(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_skip -> presenter.onSkipClicked()
            R.id.menu_exit -> presenter.onExitClicked()
            else -> return false
        }

        return true
    }
}
