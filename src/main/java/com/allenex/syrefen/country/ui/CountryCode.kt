package com.allenex.syrefen.country.ui

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.android.parcel.Parcelize

/**
 * A phone country: region code ("RU"), dialling code (7) and flag. The screens share one instance
 * and copy a chosen country into it.
 */
@Parcelize
class CountryCode(
    var code: String?,
    var phoneCode: Int?,
    @DrawableRes var flag: Int
) : Parcelable

typealias CountryCodeModel = CountryCode
