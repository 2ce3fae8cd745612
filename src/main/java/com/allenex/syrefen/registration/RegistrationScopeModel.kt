package com.allenex.syrefen.registration

import android.os.Parcelable
import com.allenex.syrefen.auth.AuthMethod
import kotlinx.android.parcel.Parcelize

/**
 * Shared by the registration screens of one sign-in: who was found or registered, and how the PIN
 * reaches them.
 */
@Parcelize
class RegistrationScopeModel(
    var attendeeId: Long? = null,
    var attendeeType: AttendeeType? = null,
    var authMethod: AuthMethod? = null,
    var contactInformation: String? = null
) : Parcelable {

    enum class AttendeeType { PHONE, EMAIL }
}
