// Stand-in for the app's servers (mobile API + content files at api.example, time.example, chat.example),
// which can't be reached here. Serves HTTPS on port 443 of a loopback address; a run points the host
// names at it with -Djdk.net.hosts.file and trusts its self-signed certificate with -Djavax.net.ssl.trustStore.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.random.Random

/** A request as the handlers see it. */
class Req(val method: String, val host: String, val path: String, val query: Map<String, String>,
          private val headers: Map<String, String>, val body: ByteArray) {
    fun header(name: String): String? = headers[name.lowercase()]
    fun json(): JsonElement = JsonParser.parseString(String(body).ifBlank { "null" })
    fun q(name: String): String? = query[name]
}

class Res(val code: Int, val body: Any?, val type: String = "application/json; charset=utf-8")

/** An API error; [id] names the case for the app (e.g. MeetingsException's ids). */
class HttpError(val code: Int, val id: String?, message: String) : RuntimeException(message) {
    constructor(code: Int, message: String) : this(code, null, message)
}

class StubServer private constructor(val address: InetAddress, val port: Int, dataDir: String?) {
    val store = Store(DataFiles(dataDir))
    private val api = MobileApiHandler(store)
    private val content = ContentHandler(store)
    private val chat = ChatHandler(store)
    private lateinit var server: HttpsServer

    private fun start(ssl: SSLContext): StubServer {
        server = HttpsServer.create(InetSocketAddress(address, port), 50)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    /** Stops this server; the next start() starts a new one. */
    fun stop() {
        server.stop(0)
        synchronized(Companion) { if (running === this) running = null }
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val req = Req(ex.requestMethod, (headers["host"] ?: "").substringBefore(':'), ex.requestURI.rawPath,
                parseQuery(ex.requestURI.rawQuery), headers, ex.requestBody.readBytes())
            when {
                req.host.startsWith("time.") -> time(req)
                req.host.startsWith("chat.") -> chat.handle(req)
                req.path.startsWith("/api/") -> api.handle(req)
                else -> content.handle(req)
            }
        } catch (e: HttpError) {
            Res(e.code, listOf(mapOf("id" to e.id, "details" to e.message, "description" to e.message)))
        } catch (e: Exception) {
            Res(500, listOf(mapOf("id" to null, "details" to e.toString(), "description" to "server error")))
        }
        val bytes = when (val b = res.body) {
            null -> ByteArray(0)
            is ByteArray -> b
            is String -> b.toByteArray()
            else -> gson.toJson(b).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    /** time.example: GET api/GetUTCTime -> the current time in seconds. */
    private fun time(req: Req): Res =
        if (req.path.trimEnd('/') == "/api/GetUTCTime") Res(200, mapOf("timestamp" to System.currentTimeMillis() / 1000))
        else throw HttpError(404, "no such time call: ${req.path}")

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()
        const val PASSWORD = "changeit"
        val HOSTS = listOf("api.example", "time.example", "chat.example")
        @Volatile private var running: StubServer? = null

        /**
         * Starts the server once per JVM (later calls return the running one). It binds port 443 on a free
         * loopback address 127.x.y.z, writes that address for the host names into the file named by
         * `jdk.net.hosts.file`, and its certificate into the trust store named by `javax.net.ssl.trustStore`.
         */
        @Synchronized
        fun start(dataDir: String? = System.getProperty("stub.server.data")): StubServer {
            running?.let { return it }
            val dir = File(System.getProperty("stub.server.dir", "target/stub-server")).apply { mkdirs() }
            val ssl = sslContext(dir)
            val port = Integer.getInteger("stub.server.port", 443)
            var last: Exception? = null
            repeat(20) {
                val addr = InetAddress.getByAddress(byteArrayOf(127, Random.nextInt(1, 255).toByte(),
                    Random.nextInt(1, 255).toByte(), Random.nextInt(2, 255).toByte()))
                try {
                    val s = StubServer(addr, port, dataDir).start(ssl)
                    System.getProperty("jdk.net.hosts.file")?.let { hosts ->
                        // Other names the file holds (localhost, this machine's name) stay.
                        val kept = File(hosts).takeIf { it.exists() }?.readLines()?.filter { l -> HOSTS.none { it in l } }
                        File(hosts).writeText(((kept ?: listOf("127.0.0.1 localhost")) + "${addr.hostAddress} ${HOSTS.joinToString(" ")}").joinToString("\n", postfix = "\n"))
                    }
                    running = s
                    return s
                } catch (e: BindException) { last = e }
            }
            throw IllegalStateException("can't bind port $port (binding 443 needs root or CAP_NET_BIND_SERVICE)", last)
        }

        /** Key pair made once with keytool (SAN = the three host names); the certificate goes to the trust store. */
        private fun sslContext(dir: File): SSLContext {
            val keyFile = File(dir, "server.p12")
            if (!keyFile.exists()) {
                val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=api.example", "-storetype", "PKCS12",
                    "-ext", "SAN=" + (HOSTS + "localhost").joinToString(",") { "dns:$it" },
                    "-keystore", keyFile.path, "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start()
                val out = p.inputStream.readBytes()
                check(p.waitFor() == 0) { "keytool failed: ${String(out)}" }
            }
            val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream(keyFile).use { load(it, PASSWORD.toCharArray()) } }
            val trustFile = File(System.getProperty("javax.net.ssl.trustStore") ?: File(dir, "trust.p12").path)
            KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("stub", keys.getCertificate("stub"))
                trustFile.absoluteFile.parentFile.mkdirs()
                FileOutputStream(trustFile).use { store(it, PASSWORD.toCharArray()) }
            }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
            // The first provider's TLS: Conscrypt under Robolectric (the JDK's SunJSSE fails there: Conscrypt's EC
            // parameters break its NamedGroup init), SunJSSE in a plain JVM.
            return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        }

        private fun parseQuery(q: String?): Map<String, String> =
            q?.split('&')?.filter { it.isNotEmpty() }?.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            } ?: emptyMap()

        /** The start command's server: runs until the JVM ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = start()
            println("stub server on ${s.address.hostAddress}:${s.port} for ${HOSTS.joinToString()}")
            Thread.currentThread().join()
        }
    }
}
