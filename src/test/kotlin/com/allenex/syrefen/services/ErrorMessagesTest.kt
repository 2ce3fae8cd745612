/*
 * Checks how getLocalizedError picks a message. A NetworkException gets a message naming the
 * active connection type, and any other throwable gets the generic api message. onTransport
 * replaces the active network's capabilities through Robolectric shadows, so each case sees
 * exactly one transport.
 */
package com.allenex.syrefen.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allenex.syrefen.api.exception.NetworkException
import com.allenex.syrefen.services.errors.getLocalizedError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorMessagesTest {

    private val context = RuntimeEnvironment.getApplication() as Context

    private fun onTransport(transport: Int) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        // The capabilities are set on the current active network, the one whose transport the
        // Wi-Fi and cellular cases below compare against.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun networkErrorsNameTheConnectionOtherErrorsAreGeneric() {
        val offline = NetworkException(IOException("timeout"))

        onTransport(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(context.getString(ru.community.kvalter2017.R.string.error_network_wifi), offline.getLocalizedError(context))

        onTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        // On cellular the plain network message is expected. In this test only Wi-Fi gets its own
        // wording.
        assertEquals(context.getString(ru.community.kvalter2017.R.string.error_network), offline.getLocalizedError(context))

        assertEquals(context.getString(ru.community.kvalter2017.R.string.error_api), IllegalStateException().getLocalizedError(context))
    }
}
