package com.allenex.syrefen.country.ui.selection

import com.allenex.syrefen.country.ui.CountrySelectorMode
import com.allenex.syrefen.registration.R
import kotlinx.android.parcel.Parcelize

/**
 * The country of a phone number: its dialling code goes before the number.
 */
@Parcelize
class CountrySelection : CountrySelectorMode {

    override val label: Int
        get() = R.string.country_selector_title
}
