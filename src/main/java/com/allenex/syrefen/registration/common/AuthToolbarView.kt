package com.allenex.syrefen.registration.common

import android.content.Context
import android.util.AttributeSet
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.ui.common.widget.Toolbar

/**
 * The registration screens' toolbar: the app's toolbar with skip and exit items.
 */
class AuthToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Toolbar(context, attrs) {

    fun setPresenter(presenter: ToolbarPresenter) {
        menu.clear()
        inflateMenu(R.menu.auth_menu_toolbar)
        menu.findItem(R.id.menu_skip).isVisible = presenter.isSkipVisible()
        menu.findItem(R.id.menu_exit).isVisible = presenter.isExitVisible()
    }

    /**
     * The skip and exit items call [onSkip] and [onExit].
     */
    fun setSkipExitListener(onSkip: () -> Unit, onExit: () -> Unit) = setOnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.menu_skip -> onSkip()
            R.id.menu_exit -> onExit()
            else -> return@setOnMenuItemClickListener false
        }
        true
    }
}
