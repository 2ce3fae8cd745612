package com.allenex.android.linkedin.api

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this from the clientAwareMemberHandles reply; handle~ holds the expanded handle.
 */
data class Contact(val elements: List<Element>) {

    data class Element(val type: String?, @SerializedName("handle~") val handle: Handle?)

    data class Handle(val emailAddress: String?)
}
