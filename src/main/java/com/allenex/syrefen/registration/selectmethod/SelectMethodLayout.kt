/*
 * Typed names go into a BehaviorRelay, and the presenter reads them through name(). The presenter
 * drives progress, errors, the keyboard and the Continue button through SelectMethodView.
 * Continue, back and the toolbar's skip and exit go to the presenter. Each social button builds
 * its method on its first click and keeps it in a map. Every kept method receives activity results
 * until detach releases and clears them all.
 */
package com.allenex.syrefen.registration.selectmethod

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import com.jakewharton.rxrelay2.BehaviorRelay
import com.syrefen.view.hideKeyboard
import io.reactivex.Observable

/**
 * The select-method screen: a name to look up, continue, and the social networks' buttons.
 */
internal class SelectMethodLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), SelectMethodView, BackPressHandler, ScreenNamed,
    SocialAuthMethod.SocialAuthListener, ActivityResultReceiver {

    /**
     * Must be set before the view is attached or clicked.
     */
    lateinit var presenter: SelectMethodContract

    override val screenName = "Auth: Select method"

    /**
     * Starts with "" so a subscriber gets a value before anything is typed. BehaviorRelay replays
     * the latest text, so a presenter attached later still sees the current name.
     */
    private val nameRelay = BehaviorRelay.createDefault<CharSequence>("")

    /** Social methods, made and set up on their button's first click. */
    private val socialMethods = mutableMapOf<Int, SocialAuthMethod>()

    private val nameView: EditText
    private val continueButton: Button
    private val progressView: View
    private val errorView: TextView
    private val toolbar: AuthToolbarView

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_select_method_view, this)
        nameView = findViewById(R.id.authSelectMethodNameView)
        continueButton = findViewById(R.id.authSelectMethodContinueButton)
        progressView = findViewById(R.id.authSelectMethodProgressView)
        errorView = findViewById(R.id.authSelectMethodErrorView)
        toolbar = findViewById(R.id.authSelectMethodToolbar)

        nameView.addTextChangedListener(object : TextWatcher {
            // Each edit pushes the whole current text as a String snapshot of the mutable
            // Editable.
            override fun afterTextChanged(text: Editable) = nameRelay.accept(text.toString())
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        continueButton.setOnClickListener { presenter.onContinueClicked() }
        // The menu goes through handleMenuItem, which handles only skip and exit.
        toolbar.setOnMenuItemClickListener(::handleMenuItem)
    }

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) = toolbar.setPresenter(toolbarPresenter)

    fun setNavigationPresenter(navigationPresenter: NavigationPresenter) =
        toolbar.setNavigationPresenter(navigationPresenter)

    /**
     * The button signs in with the method create makes for this screen.
     */
    fun addSocialMethod(buttonId: Int, create: (SocialAuthMethod.SocialAuthListener) -> SocialAuthMethod) {
        findViewById<View>(buttonId).setOnClickListener {
            // getOrPut means the first click creates the method with this layout as its listener
            // and runs init() once. Later clicks reuse it and only call login(). After detach
            // clears the map, the next click builds a new one.
            socialMethods.getOrPut(buttonId) { create(this).also { it.init() } }.login()
        }
    }

    override fun name(): Observable<CharSequence> = nameRelay

    override fun setContinueEnabled(isEnabled: Boolean) {
        continueButton.isEnabled = isEnabled
    }

    override fun showProgress() {
        // Showing progress hides any earlier error, while hideProgress leaves the error view as it
        // is.
        errorView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressView.visibility = View.GONE
    }

    override fun hideKeyboard() = nameView.hideKeyboard()

    override fun showError(error: AuthError) {
        errorView.visibility = View.VISIBLE
        // A TimedError gets the generic API message rather than its own text.
        errorView.text = when (error) {
            is AuthError.MessageError -> error.message
            is AuthError.CodeError -> context.getString(error.codeStringId)
            is AuthError.TimedError -> context.getString(R.string.error_api)
        }
    }

    /**
     * A social sign-in result goes straight to the presenter; the layout does not change progress
     * here.
     */
    override fun onSuccess(result: SocialAuthMethod.SocialAuthResult) = presenter.onSocialLogin(result)

    override fun onError(error: Throwable) =
        showError(AuthError.MessageError(AuthError.Type.UNKNOWN, error.message ?: context.getString(R.string.error_api)))

    /**
     * A cancelled social sign-in shows nothing and changes no state.
     */
    override fun onCancel() = Unit

    /** A social network's sign-in activity answers through its method. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        socialMethods.values.forEach { it.onActivityResult(requestCode, resultCode, data) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter is detached first. Then each method is released and the map is emptied, so
        // no released method receives later activity results.
        presenter.detachView()
        socialMethods.values.forEach { it.release() }
        socialMethods.clear()
    }

    override fun onBackPressed(): Boolean = presenter.onBackPressed()

    /**
     * Returns true only for skip and exit; false tells the toolbar that any other item was not
     * handled.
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
