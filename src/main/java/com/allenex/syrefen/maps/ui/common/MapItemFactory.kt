package com.allenex.syrefen.maps.ui.common

import com.allenex.syrefen.maps.data.GlobalPin
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.data.IndoorPin
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

object MapItemFactory {

    fun create(pin: GlobalPin) = MapItem.MapListItem(
        LatLng(pin.latitude, pin.longitude),
        pin.title,
        pin.text,
        pin.color.toInt(),
        pin.locationId
    )

    /**
     * An indoor map's image lies centred on [center], one metre a pixel (the ground overlay of
     * IndoorMapPresenter), so a pin [point] pixels from the image's top left corner lies that far
     * from the image's north-west corner.
     */
    fun create(map: IndoorItem, point: IndoorPin, center: LatLng): MapItem.MapListItem {
        val north = map.height / 2.0 - point.y
        val east = point.x - map.width / 2.0
        val position = SphericalUtil.computeOffset(SphericalUtil.computeOffset(center, north, 0.0), east, 90.0)
        return MapItem.MapListItem(position, point.title, point.text, point.color.toInt(), point.locationId)
    }
}
