/*
 * Splash screen view that inflates its layout and ties the presenter's lifetime to window
 * attachment: attaching binds and detaching unbinds. The presenter must be assigned before the
 * view is attached, or the lateinit access throws. The view shows a non-cancelable security alert
 * whose OK button runs the presenter's completion. When the view appears, it creates a standalone
 * MapView, drives it through its lifecycle and destroys it once the map is ready.
 */
package com.allenex.syrefen.ui.splash

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import ru.community.kvalter2017.R

class SplashView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SplashViewContract, ViewLifecycleListener {

    lateinit var presenter: SplashPresenterContract

    init {
        inflate(context, R.layout.v_splash, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.unbind()
    }

    override fun showSecurityAlert(completion: () -> Unit) {
        // Because the dialog cannot be cancelled, OK is the only way out of it, so completion runs
        // only when the user presses OK.
        AlertDialog.Builder(context)
            .setMessage(R.string.security_alert)
            .setPositiveButton(R.string.common_ok) { _, _ -> completion() }
            .setCancelable(false)
            .show()
    }

    override fun onViewAppeared() {
        val mapView = MapView(context)
        // The MapView goes through create, start and resume before getMapAsync; null means there
        // is no saved state.
        mapView.onCreate(null)
        mapView.onStart()
        mapView.onResume()
        // The map view is torn down inside the ready callback, so it lives only until the map
        // loads, and it is not added to this layout.
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                mapView.onPause()
                mapView.onStop()
                mapView.onDestroy()
            }

        })
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
    }

    override fun onViewDisappeared() {
        super.onViewDisappeared()
    }

    override fun onViewWillDisappear() {
        super.onViewWillDisappear()
    }
}
