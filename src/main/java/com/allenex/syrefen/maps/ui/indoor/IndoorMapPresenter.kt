/*
 * Runs an indoor map screen. It styles a GoogleMap, mirrors the model's map list and selected map
 * into the view, and fits the camera to the selected map's size in meters around the model's
 * center. It also decodes the map image off the main thread into a single ground overlay. Rx
 * callbacks arrive on the main thread and call requestImage, which launches a coroutine that calls
 * execute and then swaps the overlay. The overlay, currentRequest and imageJob fields are shared
 * between those callbacks and the coroutine, and detachView cancels them all.
 */
package com.allenex.syrefen.maps.ui.indoor

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.SphericalUtil
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapItem
import com.allenex.syrefen.maps.ui.common.MapView2
import com.allenex.syrefen.maps.ui.common.BasePresenter
import com.allenex.syrefen.maps.ui.location.LocationMapModel
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.allenex.syrefen.ui.presenter.PresenterScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IndoorMapPresenter(
    private val context: Context,
    private val model: IndoorMapSource,
    router: MapRouter) : BasePresenter(context, model, router), IndoorMapPresenterContract {

    /**
     * Null while detached; every view call goes through a safe call, so updates made then are
     * dropped.
     */
    private var view: IndoorMapView? = null

    private var googleMap: GoogleMap? = null

    /**
     * At most one overlay is kept; it is removed before each new image load and on detach.
     */
    private var overlay: GroundOverlay? = null
    /**
     * Set only when showPins gets exactly one item and the model is a LocationMapModel.
     */
    private var locationPin: LatLng? = null
    /**
     * The load in flight, used to skip a repeated request; it is cleared when the load ends or
     * fails.
     */
    private var currentRequest: ImageRequest? = null
    private var imageJob: Job? = null

    private val scope = PresenterScope()
    private val disposables = CompositeDisposable()

    /**
     * Keeps the latest map list, so the subscriber in onMapReady gets it at once.
     */
    private val mapsRelay = BehaviorRelay.create<List<IndoorItem>>()

    /**
     * 32dp in pixels from the system display metrics, for example 64 px at density 2.0; used as
     * padding when fitting the camera.
     */
    private val iconSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32F, Resources.getSystem().displayMetrics).toInt()

    override fun loadMapDetails() {
        disposables.add(model.observeSelectedMap()
                .map(MapInfoFactory)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ map ->
                    val offset = model.center
                    // ImageRequest equality compares only the map, so this returns early if
                    // onMapReady already started loading the same map.
                    requestImage(ImageRequest(map, offset, createDecodeOptions()))
                }, {
                    view?.run {
                        hideProgress()
                        clearMap()
                        showError()
                    }
                }))
    }

    override fun attachView(view: MapView2) {
        super.attachView(view)
        this.view = view as IndoorMapView
    }

    override fun detachView() {
        super.detachView()
        // Subscriptions and the coroutine scope are cancelled first, so pending callbacks stop
        // before the overlay and view are torn down.
        disposables.clear()
        scope.coroutineContext.cancel()
        overlay?.remove()
        overlay = null
        imageJob?.cancel()
        imageJob = null
        // Reset so that after a later attach the same image can be requested again.
        currentRequest = null

        view?.clearMap()
        view = null
    }

    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)

        googleMap = map
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isIndoorLevelPickerEnabled = false
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.indoor_maps_style))

        view?.setDirectionsButtonVisible(false)

        // Drops earlier subscriptions, including a pending loadMapDetails one, so repeated calls
        // don't subscribe twice.
        disposables.clear()

        disposables.add(mapsRelay.observeOn(AndroidSchedulers.mainThread())
                .subscribe { maps ->
                    view?.run {
                        setMaps(maps)
                        setMapSelectorVisible(maps.size > 1)

                        // Non-empty lists return here; an empty list removes the overlay and
                        // resets the map, and shows "unavailable" only when the model reports
                        // isAvailable.
                        if (maps.isNotEmpty()) {
                            if (model.isAvailable) {
                                showFloors()
                            }
                            showMapActions()
                            return@subscribe
                        }

                        overlay?.remove()
                        overlay = null

                        hideMapActions()
                        hideProgress()
                        resetMap()
                        clearMap()

                        if (model.isAvailable) {
                            showUnavailable()
                        }
                    }
                })

        disposables.add(model.observeSelectedMap()
                .map(MapNameMapper)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mapName ->
                    view?.setMapName(mapName)
                })

        // Maps are fetched on the io scheduler and pushed into the relay, which redelivers them on
        // the main thread.
        disposables.add(model.observeMaps()
                .subscribeOn(Schedulers.io())
                .subscribe(mapsRelay))

        disposables.add(model.observeSelectedMap()
                .map(MapInfoMapper)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { indoorMap ->
                    val offset = model.center
                    // For a map 40 m tall and 60 m wide, the offsets are 20 m north and south and
                    // 30 m east and west, giving a 40 × 60 m box around the center.
                    val halfHeightMeters = (indoorMap.height / 2.0)
                    val halfWidthMeters = (indoorMap.width / 2.0)

                    // Headings 0, 180, 90 and 270 degrees point north, south, east and west.
                    val northLoc = SphericalUtil.computeOffset(offset, halfHeightMeters, 0.0)
                    val southLoc = SphericalUtil.computeOffset(offset, halfHeightMeters, 180.0)
                    val eastLoc = SphericalUtil.computeOffset(offset, halfWidthMeters, 90.0)
                    val westLoc = SphericalUtil.computeOffset(offset, halfWidthMeters, 270.0)

                    val bounds = LatLngBounds.builder()
                            .include(northLoc)
                            .include(southLoc)
                            .include(eastLoc)
                            .include(westLoc)
                            .build()

                    // Fit the camera to the map image, then forbid zooming out beyond it
                    map.setMinZoomPreference(0F)
                    // Keeps the camera target inside the map image.
                    map.setLatLngBoundsForCameraTarget(bounds)
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, iconSize))
                    // The fitted zoom becomes the minimum; resetting it to 0 first lets a larger
                    // map fit even if an earlier map set a higher minimum.
                    map.setMinZoomPreference(map.cameraPosition.zoom)
                    // If a pin is known, the camera then moves to it at the model's zoom,
                    // overriding the fit.
                    centreOnPin(map)

                    requestImage(ImageRequest(indoorMap, offset, createDecodeOptions()))
                })
    }

    /** A location's map opens centred on its pin, whichever of the pin and the image's bounds comes first. */
    override fun showPins(map: GoogleMap, items: List<MapItem.MapListItem>) {
        super.showPins(map, items)
        // singleOrNull yields null for zero or several items, so the pin is cleared in those
        // cases.
        locationPin = items.singleOrNull()?.takeIf { model is LocationMapModel }?.position
        centreOnPin(map)
    }

    private fun centreOnPin(map: GoogleMap) {
        locationPin?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, model.zoom.toFloat())) }
    }

    override fun selectMap(map: IndoorItem) {
        model.selectMap(map)
    }

    private object MapNameMapper : Function<IndoorItem, String> {
        override fun apply(it: IndoorItem): String {
            return it.name
        }
    }

    private object MapInfoFactory : Function<IndoorItem, MapInfo> {
        override fun apply(currentMap: IndoorItem): MapInfo {
            // A missing image URL becomes an empty name, which is still passed to loadBitmap.
            val name = currentMap.imageUrl ?: ""
            return MapInfo(name, currentMap.width, currentMap.height)
        }
    }

    private object MapInfoMapper : Function<IndoorItem, MapInfo> {
        override fun apply(currentMap: IndoorItem): MapInfo {
            val name = currentMap.imageUrl ?: ""
            return MapInfo(name, currentMap.width, currentMap.height)
        }
    }

    // Downsamples the map image on devices with little memory
    private fun createDecodeOptions(): BitmapFactory.Options {
        // memoryClass is in megabytes: 256 gives inSampleSize 1, 128 gives 2 and 64 gives 4, which
        // decodes a quarter of the width and height. RGB_565 stores 2 bytes per pixel with no
        // alpha.
        val am = ContextCompat.getSystemService(context, ActivityManager::class.java)
        var inSampleSize = 1
        if (am != null) {
            val mc = am.memoryClass
            if (mc < 200) inSampleSize *= 2
            if (mc < 70) inSampleSize *= 2
        }
        return BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
            this.inPreferredConfig = Bitmap.Config.RGB_565
        }
    }

    private fun requestImage(request: ImageRequest) {
        // The check only matches while a load is in flight, because currentRequest is cleared when
        // a load finishes.
        if (currentRequest == request) return

        val view = this.view
        view?.run {
            resetMap()
            clearMap()
            showProgress()
        }
        overlay?.remove()
        overlay = null
        // The older job is cancelled; its CancellationException path leaves the new currentRequest
        // untouched.
        imageJob?.cancel()
        currentRequest = request

        // Decoding runs in execute on Dispatchers.Default; the rest of this block resumes on the
        // scope's own dispatcher.
        imageJob = scope.launch {
            try {
                val options = execute(request)

                // Cleared on success so that selecting the same map again reloads it.
                imageJob = null
                currentRequest = null

                val gmap = googleMap
                if (gmap != null) {
                    // Removes any overlay added while this job was running, so only one is ever on
                    // the map.
                    overlay?.remove()
                    overlay = gmap.addGroundOverlay(options)
                }
                view?.run {
                    hideProgress()
                    showMap()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (ignored: Throwable) {
                // Any other failure, such as a decode error, ends the load and shows the error
                // state.
                imageJob = null
                currentRequest = null
                view?.run {
                    hideProgress()
                    clearMap()
                    showError()
                }
            }
        }
    }

    /**
     * Google Maps anchors a ground overlay at its center by default, so the image spans width ×
     * height meters centered on the origin, matching the camera bounds.
     */
    private suspend fun execute(request: ImageRequest): GroundOverlayOptions = withContext(Dispatchers.Default) {
        val bitmap = model.loadBitmap(request.map.name, request.options)

        GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(request.origin, request.map.width.toFloat(), request.map.height.toFloat())
    }

    /**
     * Equality and hash use only the map, so two requests for the same map with a different origin
     * or decode options count as duplicates.
     */
    private class ImageRequest(val map: MapInfo, val origin: LatLng, val options: BitmapFactory.Options) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ImageRequest

            if (map != other.map) return false

            return true
        }

        override fun hashCode(): Int {
            return map.hashCode()
        }

    }


}
