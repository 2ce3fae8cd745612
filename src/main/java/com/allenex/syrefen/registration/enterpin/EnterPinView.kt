/*
 * Implements the registration PIN entry screen as a vertical LinearLayout that collects digits in
 * a text field and shows them through a dots view and an input view. On every edit, readPin trims
 * the field to the PIN length, pads it with spaces, marks which positions are empty in dots, and
 * pushes the padded string to inputRelay. The presenter must be assigned before the view is
 * attached to a window, because click handlers and onAttachedToWindow call it. Until setPinLength
 * gives dots a size, readPin cuts any text down to an empty string. onViewAppeared and
 * onViewDisappeared bracket the adjustResize subscription held in disposables.
 */
package com.allenex.syrefen.registration.enterpin

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.syrefen.view.focusAndShowKeyboard
import com.syrefen.view.hideKeyboard
import com.syrefen.view.showKeyboard
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.utils.adjustResize
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.enter_pin_view.view.*
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Displays a registration pin code screen.
 */
class EnterPinView constructor(context: Context,
                               attrs: AttributeSet? = null,
                               defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr),
    EnterPinScreen,
    ViewLifecycleListener,
    BackPressHandler,
    ScreenNamed {

    /**
     * Must be assigned before the view is attached or clicked; otherwise the lateinit access
     * throws.
     */
    lateinit var presenter: EnterPinPresenter

    /**
     * Starts with "" so subscribers get a value at once; later values are padded, e.g. with a
     * length of 4 and "12" typed it emits "12  ".
     */
    override val inputRelay = BehaviorRelay.createDefault("")

    /**
     * Holds the adjustResize subscription from onViewAppeared until onViewDisappeared clears it.
     */
    private val disposables = CompositeDisposable()

    // Positions of the pin code that are still empty
    private var dots = BooleanArray(0)

    override var screenName = ""

    init {
        fitsSystemWindows = true
        orientation = VERTICAL

        // Inflating the view
        inflate(context, R.layout.enter_pin_view, this)

        // Actions for the buttons
        authEnterPinSignupButton.setOnClickListener { presenter.onSignupClicked() }
        authEnterPinResendButton.setOnClickListener { presenter.onResendClicked() }

        // Toolbar menu clicks go to handleMenuItem, which handles only the skip item.
        authEnterPinToolbar.setOnMenuItemClickListener(::handleMenuItem)

        // Emulating pin input
        authEnterPinEditText.filters = arrayOf(DigitsKeyListener.getInstance(Locale.getDefault(), false, false))
        // The Done key emits the current pin again even if it has not changed, since the
        // BehaviorRelay emits every accepted value.
        authEnterPinEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    inputRelay.accept(readPin())
                    true
                }
                else -> false
            }
        }
        // The long click is consumed even when the clipboard has no text, in which case no menu is
        // shown.
        authEnterPinEditText.setOnLongClickListener {
            // Offers pasting the clipboard text
            clipboardText()?.apply {
                val popupMenu = PopupMenu(context, authEnterPinEditText, Gravity.TOP)
                popupMenu.menuInflater.inflate(R.menu.auth_menu_paste_text, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener { _ ->
                    val newText = authEnterPinEditText.text.toString() + this
                    authEnterPinEditText.setText(newText)
                    true
                }
                popupMenu.show()
            }
            true
        }
        authEnterPinEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(charSequence: Editable?) {
                // readPin must run before setDots, because it is what refreshes the dots array.
                val text = readPin()

                authEnterPinDotsView.setDots(dots)
                authEnterPinInputView.setText(text)
                inputRelay.accept(text)
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // no action
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // no action
            }
        })
    }

    override fun setPinLength(length: Int) {
        // A new array is all false; readPin below marks the empty positions against the current
        // text, so changing the length also re-renders what is already typed.
        dots = BooleanArray(length)

        val text = readPin()
        authEnterPinInputView.setText(text)
        authEnterPinDotsView.setDots(dots)
    }

    fun setToolbarPresenter(presenter: ToolbarPresenter) {
        authEnterPinToolbar.setPresenter(presenter)
    }

    override fun clearPin() {
        // Clearing the field triggers the text watcher, which emits an all-space string of the PIN
        // length.
        authEnterPinEditText.setText("")
    }

    override fun focusPin() {
        authEnterPinEditText.showKeyboard()
    }

    override fun setResendButtonText(stringRes: Int, vararg formatArgs: Any?) {
        authEnterPinResendButton.text = resources.getString(stringRes, *formatArgs)
    }

    override fun setDescription(description: CharSequence?) {
        // Null and empty descriptions both hide the label and the value.
        authEnterPinDescriptionView.isVisible = !description.isNullOrEmpty()
        authEnterPinValueView.isVisible = !description.isNullOrEmpty()
        authEnterPinValueView.text = description
    }

    override fun setRegisterButtonTitle(titleRes: Int) {
        authEnterPinSignupButton.setText(titleRes)
    }

    override fun setRegisterButtonVisible(visible: Boolean) {
        authEnterPinSignupButton.isVisible = visible
    }

    override fun setSendPinButtonEnabled(enabled: Boolean) {
        authEnterPinResendButton.isEnabled = enabled
    }

    override fun setSendPinButtonVisible(visible: Boolean) {
        authEnterPinResendButton.isVisible = visible
    }

    override fun showLoginBlocked(millis: Long) {
        // Adding one minute rounds the truncated value up, e.g. 90,000 ms gives 1 + 1 = 2 minutes,
        // and exactly 60,000 ms also shows 2.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) + 1
        val description = String.format(
            context.getString(R.string.auth_enter_pin_login_blocked_description),
            minutes
        )
        AlertDialog.Builder(context)
            .setTitle(R.string.auth_enter_pin_login_blocked_title)
            .setMessage(description)
            .setPositiveButton(R.string.common_ok, null)
            .show()
    }

    override fun showErrorDialog(errorDescription: CharSequence, action: (() -> Unit)?) {
        AlertDialog.Builder(context)
            .setMessage(errorDescription)
            .apply {
                // With an action, OK runs it; without one, OK only dismisses the dialog.
                if (action != null) {
                    setPositiveButton(R.string.common_ok, { _, _ -> action() })
                } else {
                    setPositiveButton(R.string.common_ok, null)
                }
            }
            .show()
    }

    /**
     * Confirming the pending-signup dialog continues the same way as the toolbar skip item.
     */
    override fun showSignupPending() {
        AlertDialog.Builder(context)
            .setMessage(R.string.auth_signup_pending)
            .setPositiveButton(R.string.common_ok, { _, _ -> presenter.onSkipClicked() })
            .show()
    }

    override fun hideLoading() {
        authEnterPinProgressView.isVisible = false
        authEnterPinEditText.isEnabled = true
        authEnterPinInputView.alpha = 1f
    }

    override fun showLoading() {
        authEnterPinProgressView.isVisible = true
        authEnterPinEditText.isEnabled = false
        // The field is disabled while loading so no digits can be entered, and the input is dimmed
        // to 30% opacity until hideLoading restores it.
        authEnterPinInputView.alpha = 0.3f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach and detach follow the window lifecycle, so the presenter is bound only while the
        // view is in a window.
        presenter.attach(this)
    }

    override fun onBackPressed(): Boolean {
        findFocus().hideKeyboard()
        // The keyboard is hidden first; the presenter's result decides whether the back press
        // counts as handled.
        return presenter.onBackPressed()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun onViewAppeared() {
        disposables.add(adjustResize()
            .subscribe())

        authEnterPinEditText.focusAndShowKeyboard()
    }

    override fun onViewDisappeared() {
        disposables.clear()
    }

    private fun readPin(): String {
        // A null Editable reads as an empty string without touching dots.
        var text = authEnterPinEditText.text ?: return ""

        // replace edits the field's own Editable, so the extra characters are removed from the
        // EditText itself and the text watcher fires again for that edit.
        if (text.length > dots.size) {
            // Cutting the text if it is longer than the pin code
            text = text.replace(dots.size, text.length, "")
        }

        // With a length of 4 and text "12", this yields "12  ".
        val displayText = if (text.length < dots.size) {
            // Padding with spaces up to the pin code length
            text.toString() + " ".repeat(dots.size - text.length)
        } else {
            text.toString()
        }

        // Marking the empty positions
        for (i in dots.indices) {
            // The digit filter keeps spaces out of the field, so a space here only comes from
            // padding; for "12  " dots becomes [false, false, true, true].
            dots[i] = displayText[i] == ' '
        }

        return displayText
    }

    private fun clipboardText(): String? {
        // Returns the first non-empty item of the primary clip, or null when there is no manager,
        // no clip, or only empty items.
        val manager = ContextCompat.getSystemService(context, ClipboardManager::class.java)
        val primaryClip = manager?.primaryClip

        if (primaryClip != null) {
            for (i in 0 until primaryClip.itemCount) {
                val item = primaryClip.getItemAt(i)
                val text = item?.text

                if (!text.isNullOrEmpty()) {
                    return item.text.toString()
                }
            }
        }

        return null
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        // Unknown menu ids return false so the click is not consumed.
        return when (item.itemId) {
            R.id.menu_skip -> {
                findFocus().hideKeyboard()
                presenter.onSkipClicked()
                true
            }
            else -> false
        }
    }
}
