/*
 * Parcelable description of one React screen: its title, path, content and view types,
 * presentation style and optional properties. Its equality and hash ignore title and style, and
 * ignore properties for SOCIAL_FEED views, so they depend only on what identifies the screen's
 * content.
 */
package com.allenex.syrefen.react

import android.os.Parcelable
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType.SOCIAL_FEED
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.PresentationStyle.DEFAULT
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class ReactConfig(val title: String,
                       val path: String,
                       val contentType: ContentType,
                       val viewType: ReactViewType,
                       val style: PresentationStyle = DEFAULT,
                       val properties: @RawValue Map<String, Any>?) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as ReactConfig

        if (path != other.path) return false
        if (contentType != other.contentType) return false
        if (viewType != other.viewType) return false
        // Two SOCIAL_FEED configs with the same path, content type and view type are equal even if
        // their properties differ. Other view types also compare properties by map equality, where
        // two null maps count as equal.
        if (viewType != SOCIAL_FEED && properties != other.properties) return false

        return true
    }

    override fun hashCode(): Int {
        var hash = path.hashCode()
        hash = 31 * hash + contentType.hashCode()
        hash = 31 * hash + viewType.hashCode()
        // This matches the properties rule in equals, so equal configs hash equally. SOCIAL_FEED
        // adds 0 for properties, and so does a null map.
        hash = 31 * hash + (if (viewType == SOCIAL_FEED) 0 else properties?.hashCode() ?: 0)
        return hash
    }
}
