/*
 * Describes the country selector as a parcelable Flow key. When Flow shows it, createView wires a
 * repository and an interactor into a presenter and hands that presenter to the view factory.
 * Across process restarts the key carries only its mode.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.country.ui.CountryCodeModel
import com.allenex.syrefen.country.ui.CountrySelectorMode
import com.allenex.syrefen.factory.CountrySelectorFactory
import com.allenex.syrefen.services.navigation.ViewKey
import flow.ClassKey
import flow.Flow

/**
 * Navigation key for country selection. Only the mode survives parceling; the code model is
 * fetched from the shared "country-code-scope" service each time the view is built.
 */
class CountrySelectorKey(private val mode: CountrySelectorMode) : ClassKey(), ViewKey, Parcelable {

    override fun createView(context: Context): View {
        // The mode's label is passed to the view, and the !! throws if no CountryCodeModel is
        // registered under that service name for this context.
        return CountrySelectorFactory.createView(
                context,
                mode.label,
                CountrySelectorFactory.createPresenter(
                        CountrySelectorFactory.createInteractor(
                                context,
                                Flow.getService<CountryCodeModel>("country-code-scope", context)!!),
                        CountrySelectorFactory.createRepository(context)))
    }

    override fun toString(): String {
        return "CountrySelector"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // Writes only the mode, which createFromParcel reads back with this class's loader, so
            // the two sides must stay in step.
            writeParcelable(mode, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CountrySelectorKey> {

            override fun createFromParcel(input: Parcel) = CountrySelectorKey(
                    input.readParcelable<CountrySelectorMode>(CountrySelectorKey::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<CountrySelectorKey>(size)
        }
    }
}
