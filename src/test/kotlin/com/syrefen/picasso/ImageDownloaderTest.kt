/*
 * Serves images from the JDK HttpServer on loopback: a 4x3 PNG at /a.png and a 404 at
 * /missing.png. It then takes ImageDownloader and Picasso from a Koin container built with
 * koinModulePicasso, the application context, an image-path property and the app's AssetManager.
 * The suspend calls prefetch and decodeBitmap run inside runBlocking, and openStream runs blocking
 * outside it. Every failing path must surface as an ApiException carrying the HTTP code 404.
 * tearDown stops Koin and the server, so the next test starts with neither.
 */
package com.syrefen.picasso

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.allenex.syrefen.api.exception.ApiException
import com.squareup.picasso.Picasso
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageDownloaderTest {

    /**
     * Port 0 lets the system choose a free port, which is read back from server.address when
     * building the base URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
    }

    @Test
    fun imagesAreDownloadedAndDecodedThroughTheKoinModule() {
        // The PNG is encoded from a blank 4x3 bitmap, so a decoded width of 4 shows the bytes
        // really went through decoding.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server.createContext("/a.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
        // A response length of -1 tells HttpServer that the 404 has no body.
        server.createContext("/missing.png") { it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"

        val app = RuntimeEnvironment.getApplication()
        // Alongside koinModulePicasso, the container gets the asset image path as a property and
        // the application's AssetManager from an extra module.
        val koin = startKoin {
            androidContext(app)
            properties(mapOf("assets.images.path" to "embedded_event/images"))
            modules(listOf(koinModulePicasso, module { single<AssetManager> { app.assets } }))
        }.koin
        assertNotNull(koin.get<Picasso>())
        val downloader = koin.get<ImageDownloader>()

        runBlocking {
            downloader.prefetch("$base/a.png")
            val bitmap = downloader.decodeBitmap("$base/a.png", BitmapFactory.Options())
            assertEquals(4, bitmap.width)
            val error = runCatching { downloader.decodeBitmap("$base/missing.png", BitmapFactory.Options()) }.exceptionOrNull()
            assertEquals(404, (error as ApiException).code)
        }
        // openStream returns the raw response bytes, so their count equals the size of the encoded
        // PNG.
        assertEquals(png.size, downloader.openStream("$base/a.png").use { it.readBytes().size })
        // Closing inside runCatching captures the 404 whether openStream itself throws or the
        // error comes while closing.
        val error = runCatching { downloader.openStream("$base/missing.png").close() }.exceptionOrNull()
        assertEquals(404, (error as ApiException).code)
    }
}
