/*
 * Describes a web page screen as a parcelable Flow key. createView hands the page resource, style
 * and links behaviour to an injected factory, together with a navigation presenter, an auth
 * navigator and a WebNavigator for this event. The services come from Koin, while the five
 * constructor values are what the key parcels and restores.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.registration.auth.AuthSourceRouter
import com.allenex.syrefen.web.LinksBehaviour
import com.allenex.syrefen.web.WebViewFactory
import org.koin.core.KoinComponent
import org.koin.core.inject

class WebKey constructor(
        private val eventId: Long,
        override val componentId: String? = null,
        private val resource: WebResource,
        private val style: PresentationStyle = PresentationStyle.DEFAULT,
        private val linksBehaviour: LinksBehaviour = LinksBehaviour.DEFAULT

) : ViewKey, ComponentKey, Parcelable, KoinComponent {

    /**
     * Koin's inject is lazy, so these services are looked up on first use in createView. A key
     * rebuilt from a parcel resolves them again instead of carrying them.
     */
    private val viewFactory: WebViewFactory by inject()
    private val authFactory: AuthNavigatorFactory by inject()
    private val badges: BadgeService by inject()

    override fun createView(context: Context): View = viewFactory.createView(
            context,
            eventId,
            resource,
            style,
            NavigationPresenter(context, BadgeMapper.map(badges)),
            linksBehaviour,
            authFactory.create(AuthSourceRouter(context, eventId, AuthSource.WEBVIEW)),
            WebNavigator(context, eventId)
    )

    /**
     * Equality uses only resource and style, so keys that differ just in eventId, componentId or
     * links behaviour compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WebKey

        if (resource != other.resource) return false
        if (style != other.style) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal keys get equal hashes.
        var result = resource.hashCode()
        result = 31 * result + style.hashCode()
        return result
    }

    override fun toString(): String {
        return "WebKey(eventId=$eventId, componentId=$componentId, resource=$resource, style=$style, linksBehaviour=$linksBehaviour)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // The field order here must match the reads in createFromParcel, and the style travels
            // as its enum name.
            writeLong(eventId)
            writeString(componentId)
            writeParcelable(resource, flags)
            writeString(style.name)
            writeParcelable(linksBehaviour, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebKey> {

            // Each read mirrors writeToParcel in order. The !! calls throw on a null resource,
            // style name or links behaviour. valueOf throws if the name matches no
            // PresentationStyle constant; for example, "DEFAULT" restores
            // PresentationStyle.DEFAULT.
            override fun createFromParcel(input: Parcel) = WebKey(
                    input.readLong(),
                    input.readString(),
                    input.readParcelable<WebResource>(WebKey::class.java.classLoader)!!,
                    PresentationStyle.valueOf(input.readString()!!),
                    input.readParcelable<LinksBehaviour>(WebKey::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<WebKey>(size)
        }
    }
}
