package com.allenex.syrefen.registration.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The name a new or found attendee registers under.
 */
@Parcelize
data class RegistrationContact(val firstName: String?, val lastName: String?) : Parcelable
