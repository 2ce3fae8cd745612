package com.allenex.syrefen.registration.common

import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import kotlinx.android.parcel.Parcelize

/**
 * One sign-in, carried by every registration screen's key: the event, how the screens show, who
 * asked, the history to return to once signed in (bottom first) and the one under the auth root.
 */
@Parcelize
data class RegistrationInfo2(
    val eventId: Long,
    val mode: AuthUi.Mode,
    val context: AuthUi.Context,
    val source: AuthSource,
    val profileHistory: List<Parcelable>,
    val fallbackViews: List<Parcelable>
) : Parcelable
