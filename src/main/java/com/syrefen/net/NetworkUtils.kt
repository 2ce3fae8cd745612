/*
 * Answers two questions from a ConnectivityManager: is the device connected, and what kind of
 * network is active. On API 23 (M) and above both read the active Network and its
 * NetworkCapabilities; below that they fall back to the deprecated activeNetworkInfo. isConnected
 * hands the capability check to isTransportAvailable, so there only cellular, Wi-Fi or VPN
 * transports count as connected, while getNetworkType reads the capabilities itself. A null
 * manager gives false or NONE.
 */
package com.syrefen.net

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Checks whether a cellular, Wi-Fi or VPN transport is available on a certain network.
 *
 * @param cm Connectivity manager.
 * @param network Network to check.
 */
fun isTransportAvailable(cm: ConnectivityManager?, network: Network?): Boolean {
    return when {
        cm == null
            || network == null -> false
        else -> cm.getNetworkCapabilities(network)?.run {
            // When capabilities are null the run block yields null, and the "== true" turns that
            // into false; any other transport, such as Ethernet, also gives false.
            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } == true
    }
}

fun isConnected(cm: ConnectivityManager?): Boolean =
    when {
        cm == null -> false
        // activeNetwork and getNetworkCapabilities need API 23, so older devices use
        // activeNetworkInfo.isConnected instead.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
            val network = cm.activeNetwork
            when {
                network != null -> isTransportAvailable(cm, network)
                else -> false
            }
        }
        else -> cm.activeNetworkInfo?.isConnected ?: false
    }

/**
 * The suppression covers activeNetworkInfo and the TYPE_* constants used on the pre-M path.
 */
@Suppress("DEPRECATION")
fun getNetworkType(cm: ConnectivityManager?): NetworkType =
    when {
        cm == null -> NetworkType.NONE
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
            val network = cm.activeNetwork
            when {
                network != null -> {
                    val capabilities = cm.getNetworkCapabilities(network)
                    when {
                        capabilities != null -> when {
                            // Cellular is tested before Wi-Fi, so a network reporting both is
                            // MOBILE; a network with only a VPN transport gives OTHER, although
                            // isConnected counts it as connected.
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                            else -> NetworkType.OTHER
                        }
                        else -> NetworkType.OTHER
                    }
                }
                else -> NetworkType.NONE
            }
        }
        else -> {
            val activeNetwork = cm.activeNetworkInfo
            when {
                activeNetwork != null -> {
                    when (activeNetwork.type) {
                        // Every mobile sub-type listed here maps to MOBILE.
                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI,
                        ConnectivityManager.TYPE_MOBILE_MMS,
                        ConnectivityManager.TYPE_MOBILE_SUPL -> NetworkType.MOBILE
                        ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                        else -> NetworkType.OTHER
                    }
                }
                else -> NetworkType.NONE
            }
        }
    }
