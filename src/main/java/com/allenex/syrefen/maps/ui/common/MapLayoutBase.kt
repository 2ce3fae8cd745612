/*
 * Hosts a MapView with the overlay views of R.layout.v_map and implements MapView2 for a
 * BasePresenter. The presenter and the GoogleMap may arrive in either order. setUpMap's async
 * callback passes the map to a presenter already set, and setPresenter passes an already-ready map
 * to the new presenter. Window attach and detach drive the MapView's start/resume and pause/stop.
 * The screen lifecycle callbacks drive its resume, pause and destroy. Subclasses must call
 * setUpMap and setUpMapControls themselves.
 */
package com.allenex.syrefen.maps.ui.common

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

/**
 * A Google map with a progress indicator, a message line, a directions button and a stub for the
 * map's own actions (R.id.mapActions). The presenter gets the map once both are there.
 */
abstract class MapLayoutBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MapView2, ViewLifecycleListener {

    private val mapView: MapView
    private val progressView: View
    private val messageView: TextView
    private val directionsButton: View

    private var presenter: BasePresenter? = null
    private var googleMap: GoogleMap? = null
    /**
     * Kept as left, top, right, bottom so the padding also applies to a map that becomes ready
     * after setMapPadding.
     */
    private var padding = intArrayOf(0, 0, 0, 0)

    init {
        View.inflate(context, R.layout.v_map, this)
        mapView = findViewById(R.id.mapView)
        progressView = findViewById(R.id.mapProgress)
        messageView = findViewById(R.id.mapMessage)
        directionsButton = findViewById(R.id.mapDirections)
    }

    protected fun setUpMap() {
        // A null bundle means the MapView restores no saved state.
        mapView.onCreate(null)
        mapView.getMapAsync { map ->
            googleMap = map
            map.setPadding(padding[0], padding[1], padding[2], padding[3])
            presenter?.onMapReady(map)
        }
    }

    protected fun setUpMapControls() {
        directionsButton.setOnClickListener { presenter?.onDirectionsClicked() }
    }

    /**
     * The view is attached before onMapReady, so the presenter already has a view when it shows
     * the directions button.
     */
    fun setPresenter(presenter: BasePresenter) {
        this.presenter = presenter
        presenter.attachView(this)
        googleMap?.let { presenter.onMapReady(it) }
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
        googleMap?.setPadding(left, top, right, bottom)
    }

    /**
     * MapView needs its host's lifecycle forwarded by hand; resume may also come from
     * onViewAppeared.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mapView.onStart()
        mapView.onResume()
    }

    override fun onDetachedFromWindow() {
        mapView.onPause()
        mapView.onStop()
        super.onDetachedFromWindow()
    }

    override fun onViewAppeared() {
        mapView.onResume()
    }

    override fun onViewDisappeared() {
        mapView.onPause()
    }

    /**
     * The presenter is detached first, ending its pin subscription. googleMap is cleared so a
     * later setPresenter is not handed the destroyed map.
     */
    override fun onViewDestroyed() {
        presenter?.detachView()
        presenter = null
        googleMap = null
        mapView.onDestroy()
    }

    /**
     * A result comes back after Google Play services was installed or updated from the map's own
     * prompt: a map that never got ready is set up again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Neither requestCode nor resultCode is checked; only a missing map triggers the new
        // setup.
        if (googleMap == null) setUpMap()
    }

    override fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressView.visibility = View.GONE
    }

    override fun showMap() {
        mapView.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the map's layout space, unlike GONE, so the overlays stay where they are.
     */
    override fun clearMap() {
        mapView.visibility = View.INVISIBLE
    }

    override fun resetMap() {
        messageView.visibility = View.GONE
    }

    override fun showError() {
        messageView.setText(R.string.map_error)
        messageView.visibility = View.VISIBLE
    }

    override fun showUnavailable() {
        messageView.setText(R.string.map_unavailable)
        messageView.visibility = View.VISIBLE
    }

    override fun showFloors() {
        messageView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
    }

    override fun setDirectionsButtonVisible(visible: Boolean) {
        directionsButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
