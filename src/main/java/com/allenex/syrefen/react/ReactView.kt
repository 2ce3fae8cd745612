/*
 * Hosts a React app inside a FrameLayout, with a toolbar and a loading view for the time before
 * the app takes over. The presenter given through setPresenter drives it. The first time the view
 * appears it attaches to the presenter, and showReactApp then receives the app to run. When the
 * app's start callback runs, the toolbar and loading view are hidden. Lifecycle, back-press and
 * activity-result events go to the ReactApp once one exists. setPresenter must be called before
 * the view appears or the loading view is clicked.
 */
package com.allenex.syrefen.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.allenex.syrefen.ui.common.utils.adjustResize
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.v_react.view.*

class ReactView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ReactScreen,
        ViewLifecycleListener, BackPressHandler, ActivityResultReceiver, ScreenNamed {

    // Resolved once in init from the NavigationHost of the context, and used to open the
    // overlay-permission settings for a result.
    private val activity: Activity

    private lateinit var presenter: ReactScreenPresenter
    private var reactApp: ReactApp? = null
    private val disposables = CompositeDisposable()

    init {
        View.inflate(context, R.layout.v_react, this)
        fitsSystemWindows = true

        reactLoadingView.setOnClickListener { presenter.retry() }

        activity = NavigationHost.from(context).activity
    }

    fun setNavigationPresenter(navigationPresenter: NavigationPresenter) {
        reactToolbar.setNavigationPresenter(navigationPresenter)
    }

    fun setPresenter(presenter: ReactScreenPresenter) {
        this.presenter = presenter
    }

    override val screenName: String
        get() = presenter.screenName

    override fun showReactApp(reactApp: ReactApp) {
        this.reactApp = reactApp

        reactApp.start(reactView) {
            hideToolbarAndLoading()
            hideLoading()
        }
    }

    override fun showToolbarAndLoading() {
        reactToolbar.visibility = View.VISIBLE
        reactLoadingView.visibility = View.VISIBLE
        // The loading view is put in its error state, and clicking it calls presenter.retry.
        reactLoadingView.showError()
    }

    override fun hideToolbarAndLoading() {
        reactToolbar.visibility = View.GONE
        reactLoadingView.visibility = View.GONE
        reactLoadingView.hideError()
    }

    override fun showLoading() {
        reactLoadingView.visibility = View.VISIBLE
        reactLoadingView.showLoading()
    }

    override fun hideLoading() {
        reactLoadingView.visibility = View.GONE
        reactLoadingView.hideLoading()
    }

    override fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.packageName))
        // onActivityResult checks for request code 1111 to recheck the permission when this screen
        // returns.
        activity.startActivityForResult(intent, 1111)
    }

    override fun onViewAppeared() {
        // The presenter is attached until the app reports it has started, and a null app counts as
        // not started, so a started app is not attached again when it reappears.
        if (reactApp?.isStarted != true) {
            presenter.attach(this)
        }
        reactApp?.onViewAppeared()

        // The adjustResize subscription lasts until onViewDisappeared. There clear disposes it but
        // keeps the container usable for the next appearance.
        disposables.add(adjustResize().subscribe())
    }

    override fun onBackPressed() = reactApp?.onBackPressed() ?: false

    override fun onViewDisappeared() {
        presenter.detach()
        reactApp?.onViewDisappeared()
        disposables.clear()
    }

    override fun onViewDestroyed() {
        reactView.unmountReactApplication()
        reactApp?.onViewDestroyed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = reactApp?.onActivityResult(requestCode, resultCode, data)

        // A null app gives a null result, so an overlay result the app did not handle still leads
        // to the permission check.
        if (result == true || requestCode != 1111) {
            return
        }

        presenter.checkOverlayPermission()
    }
}
