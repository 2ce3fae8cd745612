/*
 * Exercises FavoritesInteractorImpl against the in-process StubServer, with the SQLDelight
 * database and the Koin API module. signIn requests a PIN, reads it from the server's outbox and
 * authenticates with a signature over the event id and PIN. It then puts the token into both the
 * shared ClientConfig and the credentials repository. The first test follows a favourite to the
 * server and back while signed in. The second shows that favourites set while signed out stay
 * local without a server id until start runs after sign-in.
 */
package com.allenex.syrefen.favorites

import android.content.Context
import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.AuthRequest
import com.allenex.syrefen.api.mobile.entities.SendPinRequest
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.encodeSignature
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.allenex.syrefen.sign
import com.allenex.syrefen.waitUntil
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    private val server = StubServer.start()
    private val context = RuntimeEnvironment.getApplication() as Context
    private val config = ClientConfig("https://api.example/", null)
    /**
     * The same ClientConfig instance given to Koin here is the one signIn later gives a token.
     */
    private val koin = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/")); modules(apiModule) }.koin
    private val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
    private val credentials = SecureCredentialsRepository(context, DefaultEventPreferences(context))
    private val current = object : CurrentEventStore {
        override fun getCurrent() = 1001L
        override fun setCurrent(current: Long?) = Unit
        override fun observeCurrent() = flowOf(1001L)
    }
    /**
     * The device id is fixed at "device"; stored() uses it to find this device's rows.
     */
    private val interactor = FavoritesInteractorImpl({ "device" }, FavoritesData(db, koin.get<FavoritesApi>()), current, credentials)

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun signIn() {
        val api = koin.get<MobileApi>()
        api.sendPin(SendPinRequest(1001, "dmitry@mail.example")).blockingGet()
        // The PIN is the text after "PIN " in the last outbox message, that is, in the message
        // sendPin just produced.
        val pin = server.store.outbox.last().substringAfter("PIN ")
        // The signed payload is the event id 1001 followed by the PIN.
        val auth = api.authenticate(sign("1001$pin", "SIGNING_KEY_PLACEHOLDER").encodeSignature(), AuthRequest(1001, pin)).blockingGet()
        config.token = auth.token
        credentials.saveCredentials(1001, Credentials(auth.profileId, auth.token!!)).blockingAwait()
    }

    /**
     * Finds this device's row for a session of event 1001. singleOrNull gives null when there is
     * no row and throws when there are several.
     */
    private fun stored(sessionId: Long) = db.favoriteQueries().favorites(1001, "device", sessionId, FavoriteType.SESSION).executeAsList().singleOrNull()

    @Test
    fun favouriteOfASignedInUserReachesTheServerAndItsRemovalToo() {
        signIn()
        interactor.setFavorite(1001, 2, true, FavoriteType.SESSION).blockingAwait()

        val sent = server.store.favorites.single { it.entityId == 2L }
        assertEquals("session", sent.type)
        // The local row keeps the server's id as a string, tying it to the record that was sent.
        assertEquals(sent.id.toString(), stored(2)?.serverId)

        interactor.setFavorite(1001, 2, false, FavoriteType.SESSION).blockingAwait()
        // On the server the record stays but is flagged deleted; locally the row is removed.
        assertEquals(true, sent.deleted)
        assertNull(stored(2))
    }

    @Test
    fun favouriteSetWithoutSignInStaysOnTheDeviceUntilTheUserSignsIn() {
        interactor.setFavorite(1001, 3, true, FavoriteType.SESSION).blockingAwait()
        // The !! shows the row exists; its null serverId shows it was never sent.
        assertNull(stored(3)!!.serverId)
        // Nothing for session 4 reaches the server either, which the other device's row below
        // depends on.
        assertEquals(0, server.store.favorites.count { it.entityId == 3L })

        // removing an unsent favourite leaves the synced row another device has for the same session
        interactor.setFavorite(1001, 4, true, FavoriteType.SESSION).blockingAwait()
        // A row from device "other" with server id "s9" for the same session 4.
        db.favoriteQueries().insert(1001, "other", "s9", 4, FavoriteType.SESSION, false, null)
        interactor.setFavorite(1001, 4, false, FavoriteType.SESSION).blockingAwait()
        assertNull(stored(4))
        assertEquals("s9", db.favoriteQueries().favorites(1001, "other", 4, FavoriteType.SESSION).executeAsOneOrNull()?.serverId)

        signIn()
        // start runs only after signIn. waitUntil then waits until the upload has given session
        // 3's row a server id.
        interactor.start()
        waitUntil(idle = false) { stored(3)?.serverId != null }
        assertEquals(server.store.favorites.single { it.entityId == 3L }.id.toString(), stored(3)?.serverId)
    }
}
