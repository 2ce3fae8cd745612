/*
 * Checks the connectivity helpers against Robolectric's ConnectivityManager shadow. transport
 * gives the active network a single transport type, and isConnected and getNetworkType then read
 * it back. Wi-Fi counts as connected and maps to WIFI. Ethernet maps to OTHER and does not count
 * as connected. A missing manager gives NONE and false. The Uri helpers add an http scheme and
 * resolve a MIME type from the file extension.
 */
package com.syrefen.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {

    private val cm = RuntimeEnvironment.getApplication()
        .getSystemService(ConnectivityManager::class.java)!!

    /**
     * Replaces the active network's capabilities with a new set holding only the given transport,
     * so each test sees exactly one transport type.
     */
    private fun transport(type: Int) = shadowOf(cm).setNetworkCapabilities(
        cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(type) })

    @Test
    fun wifiIsConnected() {
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(isConnected(cm))
        assertEquals(NetworkType.WIFI, getNetworkType(cm))
    }

    @Test
    fun ethernetIsOtherAndNotConnected() {
        transport(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertFalse(isConnected(cm))
        assertEquals(NetworkType.OTHER, getNetworkType(cm))
    }

    @Test
    fun noNetwork() {
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        // Passing null instead of cm shows both helpers accept a missing manager, returning NONE
        // and false.
        assertEquals(NetworkType.NONE, getNetworkType(null))
        assertFalse(isConnected(null))
    }

    @Test
    fun uriHelpers() {
        // A scheme-less "//host/path" gets "http", and a Uri that already has another scheme keeps
        // it unchanged.
        assertEquals("http://example.com/a", Uri.parse("//example.com/a").withHttpScheme().toString())
        assertEquals("ftp://x/y", Uri.parse("ftp://x/y").withHttpScheme().toString())
        // The png mapping is registered on the shadow. "IMAGE.PNG" still resolves to image/png, so
        // the extension is matched without regard to case.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        assertEquals("image/png", Uri.parse("https://x/IMAGE.PNG").getMimeType(RuntimeEnvironment.getApplication()))
    }
}
