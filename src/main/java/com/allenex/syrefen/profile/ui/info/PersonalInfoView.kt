/*
 * Shows an event's personal-info text under a toolbar, with a continue button. The presenter must
 * be set before the view is attached. Attaching hands the view to the presenter, which sets
 * whether the button is visible and sends text through showInfo. Detaching clears the presenter's
 * subscriptions.
 */
package com.allenex.syrefen.profile.ui.info

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.allenex.syrefen.ui.screen.ScreenNamed

class PersonalInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ScreenNamed {

    override val screenName = "Profile: Personal info"

    /**
     * Setting a value wires it into the toolbar; setting null leaves the toolbar's earlier
     * presenter in place.
     */
    var navigationPresenter: NavigationPresenter? = null
        set(value) {
            field = value
            value?.let { findViewById<Toolbar>(ProfileIds.personalInfoToolbar).setNavigationPresenter(it) }
        }

    // Set before the view joins a window, as the factory does.
    var presenter: PersonalInfoPresenter? = null

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, LayoutIds.personal_info_view, this)
        // Clicks do nothing until a presenter is set.
        findViewById<Button>(ProfileIds.personalInfoContinue).setOnClickListener { presenter?.onContinueClicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.attachView(this)
    }

    override fun onDetachedFromWindow() {
        // Each detach clears the presenter's subscriptions; reattaching subscribes again and
        // reloads the text.
        presenter?.detachView()
        super.onDetachedFromWindow()
    }

    fun showInfo(text: CharSequence) {
        findViewById<TextView>(ProfileIds.personalInfoText).text = text
    }

    fun setContinueVisible(visible: Boolean) {
        findViewById<Button>(ProfileIds.personalInfoContinue).visibility = if (visible) VISIBLE else GONE
    }
}
