/*
 * A Parcelable navigation key that builds a full-screen image viewer for one title and image URL,
 * wiring the model, presenter and layout with dependencies pulled from Koin.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.photo.ImageViewerLayout
import com.allenex.syrefen.ui.photo.ImageViewerModel
import com.allenex.syrefen.ui.photo.ImageViewerPresenter
import org.koin.core.KoinComponent
import org.koin.core.get

class PhotoKey(private val title: String, private val imageUrl: String) : ViewKey, KoinComponent {

    override fun createView(context: Context): View {
        // A new model and presenter are made on each createView call; the model's second argument
        // and the downloader both come from Koin.
        val model = ImageViewerModel(imageUrl, get())
        val presenter = ImageViewerPresenter(model)

        return ImageViewerLayout(context).apply {
            setTitle(this@PhotoKey.title)
            screenName = "Attendee: Large photo"
            imageDownloader = get()
            this.presenter = presenter
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(title)
        p.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<PhotoKey> {

        override fun createFromParcel(p: Parcel): PhotoKey {
            // Fields are read in the same order writeToParcel writes them; a null string makes
            // these non-null assertions throw.
            val title = p.readString()!!
            val imageUrl = p.readString()!!

            return PhotoKey(title, imageUrl)
        }

        override fun newArray(size: Int) = arrayOfNulls<PhotoKey>(size)
    }
}
