/*
 * Turns a failure into a message for the user: a NetworkException picks a Wi-Fi or general network
 * text by the current network type, and any other throwable gets the general API error text.
 */
package com.allenex.syrefen.services.errors

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.content.getSystemService
import com.syrefen.net.NetworkType
import com.syrefen.net.getNetworkType
import com.allenex.syrefen.api.exception.NetworkException
import com.allenex.syrefen.services.R

fun Throwable.getLocalizedError(context: Context): CharSequence =
    when (this) {
        is NetworkException -> getNetworkType(context.getSystemService<ConnectivityManager>())
            .getLocalizedError(context)
        else -> context.getString(R.string.error_api)
    }

/**
 * Only WIFI gets the Wi-Fi text, so a null or any other network type gives the general network
 * text.
 */
fun NetworkType?.getLocalizedError(context: Context): CharSequence =
    if (this == NetworkType.WIFI)
        context.getString(R.string.error_network_wifi)
    else
        context.getString(R.string.error_network)
