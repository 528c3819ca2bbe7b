// Stand-in for the app's backend: a small local HTTPS server that answers the calls the app makes
// (REST API under /device/rest, ping, emergency status, remote log, OAuth, issue zips, thumbnails,
// feeds and web pages) from the data files under stubs/backend/data and its own in-memory state.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request the server received, with the status it answered. */
class RecordedRequest(
    val method: String,
    val path: String,
    val query: String?,
    val headers: Map<String, String>,
    val body: String,
) {
    @Volatile var status: Int = 0
    val time: Long = System.currentTimeMillis()
    override fun toString() = "$method $path${query?.let { "?$it" } ?: ""} -> $status"
}

/** Thrown by handlers to answer with [response] at once. */
class HttpError(val response: Response) : RuntimeException(response.status.toString())

class Response(
    val status: Int,
    val body: ByteArray = ByteArray(0),
    val contentType: String? = null,
    val headers: Map<String, String> = emptyMap(),
)

class Request(
    val exchange: HttpExchange,
    val origin: String,
    val body: ByteArray,
    val path: String = exchange.requestURI.rawPath.split('/').joinToString("/") { decode(it) },
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery),
) {
    val method: String = exchange.requestMethod.uppercase()
    val text: String get() = String(body, Charsets.UTF_8)

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    fun json(): JsonObject = try {
        if (body.isEmpty()) JsonObject(emptyMap()) else (Json.parseToJsonElement(text) as? JsonObject ?: JsonObject(emptyMap()))
    } catch (e: Exception) {
        throw HttpError(apiError(400, "bad_request", "Request body is not valid JSON", path))
    }

    /** Form fields of an urlencoded body, or the members of a JSON body. */
    fun form(): Map<String, String> =
        if (header("Content-Type")?.contains("json") == true) json().mapValues { (it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString() }
        else parseForm(text)

    fun basicAuth(): Pair<String, String>? {
        val h = header("Authorization") ?: return null
        if (!h.startsWith("Basic ", ignoreCase = true)) return null
        val decoded = try { String(Base64.getDecoder().decode(h.substring(6).trim()), Charsets.UTF_8) } catch (e: Exception) { return null }
        val i = decoded.indexOf(':')
        return if (i < 0) null else decoded.substring(0, i) to decoded.substring(i + 1)
    }

    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    companion object {
        fun decode(s: String): String = try { URLDecoder.decode(s.replace("+", "%2B"), "UTF-8") } catch (e: Exception) { s }
        fun parseForm(s: String?): Map<String, String> {
            if (s.isNullOrEmpty()) return emptyMap()
            val map = LinkedHashMap<String, String>()
            for (part in s.split('&')) {
                if (part.isEmpty()) continue
                val i = part.indexOf('=')
                val k = if (i < 0) part else part.substring(0, i)
                val v = if (i < 0) "" else part.substring(i + 1)
                map[URLDecoder.decode(k, "UTF-8")] = try { URLDecoder.decode(v, "UTF-8") } catch (e: Exception) { v }
            }
            return map
        }
    }
}

/**
 * The server. Start it in-process with [start] (port 0 picks a free port) and stop it with [stop];
 * [main] starts it from the command line. Every host the app talks to is served on this one origin.
 */
class BackendServer @JvmOverloads constructor(
    val dataDir: File = defaultDataDir(),
    private val requestedPort: Int = 0,
    private val requestedHttpPort: Int = -1,
    /** Origin to hand out in URLs; null: taken from each request's Host header. */
    private val publicUrl: String? = null,
) {
    val store = BackendStore(dataDir)
    private val routes = Routes(store)
    private val log = CopyOnWriteArrayList<RecordedRequest>()
    private val delays = ConcurrentHashMap<String, Long>()
    private var https: HttpsServer? = null
    private var http: HttpServer? = null
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }

    /** HTTPS port the server listens on (valid after [start]). */
    val port: Int get() = https?.address?.port ?: -1

    /** Plain HTTP port, or -1 when none was asked for. */
    val httpPort: Int get() = http?.address?.port ?: -1

    /** https://localhost:<port> */
    val baseUrl: String get() = publicUrl ?: "https://localhost:$port"

    val httpBaseUrl: String? get() = if (httpPort > 0) "http://localhost:$httpPort" else null

    fun start(): BackendServer {
        val loopback = InetAddress.getLoopbackAddress()
        val server = HttpsServer.create(InetSocketAddress(loopback, requestedPort), 64)
        server.httpsConfigurator = HttpsConfigurator(sslContext(keyStoreFile(dataDir)))
        server.createContext("/") { handle(it, "https") }
        server.executor = executor
        server.start()
        https = server
        if (requestedHttpPort >= 0) {
            val plain = HttpServer.create(InetSocketAddress(loopback, requestedHttpPort), 64)
            plain.createContext("/") { handle(it, "http") }
            plain.executor = executor
            plain.start()
            http = plain
        }
        return this
    }

    fun stop() {
        https?.stop(0)
        http?.stop(0)
        https = null
        http = null
        executor.shutdownNow()
    }

    // ---- test API -------------------------------------------------------------------------

    /** Everything received so far, oldest first. */
    fun requests(): List<RecordedRequest> = log.toList()

    fun requests(method: String, pathPrefix: String): List<RecordedRequest> =
        log.filter { it.method.equals(method, true) && it.path.startsWith(pathPrefix) }

    fun clearRequests() = log.clear()

    /** Waits until a request with [method] and a path starting with [pathPrefix] has been answered. */
    fun awaitRequest(method: String, pathPrefix: String, timeoutMs: Long = 10_000): RecordedRequest? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            requests(method, pathPrefix).lastOrNull { it.status != 0 }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Registers a store purchase as a test's own call: payment/verify and payment/restore answer
     * VALID only for receipts registered here. [receipt] may be the full receipt string the app
     * sends (productId/orderId/hash/time/token), the purchase token or the order id.
     */
    fun registerPurchase(receipt: String) = store.registerPurchase(receipt)

    /** Switches the emergency-status service (MES) on or off; [url] defaults to the data's page. */
    fun setMaintenance(enabled: Boolean, url: String? = null) = store.setMaintenance(enabled, url)

    /** Blocks a user's account (its sign-in and premium content checks are refused from now on). */
    fun blockUser(username: String) { store.users.getValue(username).blocked = true }

    /** Requests whose path starts with [pathPrefix] are answered [millis] late from now on, as over a slow network. */
    fun delay(pathPrefix: String, millis: Long) { delays[pathPrefix] = millis }

    /** Makes every issued backend token (and OAuth access token) expired. */
    fun expireTokens() = store.expireTokens()

    /** Sets an application setting the app loads ("features.nativeAuthview", "aboSettings.appAuthEnabled"). */
    fun setApplicationSetting(path: String, value: Any?) = store.setSetting(path, value)

    /** Backend tokens issued from now on live at most [seconds]. */
    fun setTokenLifetime(seconds: Int) { store.tokenMaxSeconds = seconds }

    /** Revokes every OAuth access and refresh token (refreshing them fails from now on). */
    fun revokeOAuthTokens() = store.revokeOAuthTokens()

    /** Makes every download URL handed out so far answer 410 Gone. */
    fun invalidateDownloadUrls() = store.invalidateDownloadUrls()

    /** Sets the lowest client version code the server accepts (403 invalid_client_version below it). */
    fun setMinClientVersionCode(code: Int) { store.minClientVersionCode = code }

    /** Sets the newest client version code; older clients get the data's updateInfo in applicationSettings. */
    fun setLatestClientVersionCode(code: Int) { store.latestClientVersionCode = code }

    /** Marks a registered device (by device id or udid) as admin device. */
    fun setAdminDevice(deviceIdOrUdid: String, admin: Boolean = true) = store.setAdminDevice(deviceIdOrUdid, admin)

    /** Another device of [username] bookmarks article [newsItemId] of [issueId]: the user's list gains it, its change time moves on. */
    fun addBookmarkFromOtherDevice(username: String, issueId: String, newsItemId: String) {
        val list = store.bookmarkListFor(username)
        val issue = store.issues.getValue(issueId)
        val article = issue.articles.first { it.id == newsItemId }
        synchronized(list) {
            list.items.add(jo("id" to store.nextId().toString(), "issueId" to issueId.toInt(), "newsItemId" to newsItemId.toInt(),
                "newsItemTitle" to article.title, "newsItemLead" to article.lead, "issueTitle" to issue.name, "issueRessort" to article.sectionTitle))
            list.changeTime = maxOf(java.time.Instant.now(), list.changeTime.plusMillis(1))
        }
    }

    /** The article ids in [username]'s bookmark list and the devices registered for it. */
    fun bookmarkList(username: String): Pair<List<String>, Set<String>> =
        store.bookmarkListFor(username).let { l -> synchronized(l) { l.items.map { it.s("newsItemId").orEmpty() } to l.devices.toSet() } }

    // ---- HTTP plumbing --------------------------------------------------------------------

    private fun handle(exchange: HttpExchange, scheme: String) {
        val body = exchange.requestBody.use { it.readBytes() }
        val headers = LinkedHashMap<String, String>()
        for (name in listOf("Authorization", "Content-Type", "User-Agent", "Host", "x-api-key")) {
            exchange.requestHeaders.getFirst(name)?.let { headers[name] = it }
        }
        val recorded = RecordedRequest(exchange.requestMethod.uppercase(), exchange.requestURI.rawPath, exchange.requestURI.rawQuery, headers, String(body, Charsets.UTF_8))
        log.add(recorded)
        delays.entries.firstOrNull { recorded.path.startsWith(it.key) }?.let { Thread.sleep(it.value) }
        val origin = publicUrl?.trimEnd('/') ?: (scheme + "://" + (exchange.requestHeaders.getFirst("Host") ?: "localhost:${exchange.localAddress.port}"))
        val response = try {
            val request = Request(exchange, origin, body)
            routes.dispatch(request)
        } catch (e: HttpError) {
            e.response
        } catch (e: Exception) {
            System.err.println("backend stand-in: ${recorded.method} ${recorded.path} failed: $e")
            e.printStackTrace()
            apiError(500, "internal_error", e.toString(), recorded.path)
        }
        recorded.status = response.status
        try {
            response.contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
            exchange.responseHeaders.set("Cache-Control", "no-store")
            response.headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
            val noBody = response.body.isEmpty() || response.status == 204 || response.status == 304 || recorded.method == "HEAD"
            if (noBody) {
                exchange.sendResponseHeaders(response.status, -1)
            } else {
                exchange.sendResponseHeaders(response.status, response.body.size.toLong())
                exchange.responseBody.use { it.write(response.body) }
            }
        } finally {
            exchange.close()
        }
    }

    companion object {
        const val KEYSTORE_PASSWORD = "backend"

        /** stubs/backend/data, from -Dbackend.data or looked up from the working directory upwards. */
        @JvmStatic
        fun defaultDataDir(): File {
            System.getProperty("backend.data")?.let { return File(it) }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/backend/data")
                if (candidate.isDirectory) return candidate
                dir = dir.parentFile
            }
            return File("stubs/backend/data")
        }

        /** The server's key (PKCS12, password [KEYSTORE_PASSWORD]); -Dbackend.keystore overrides. */
        @JvmStatic
        fun keyStoreFile(dataDir: File = defaultDataDir()): File =
            System.getProperty("backend.keystore")?.let { File(it) } ?: File(dataDir.absoluteFile.parentFile, "backend-keystore.p12")

        /** Trust store holding the server's certificate, for -Djavax.net.ssl.trustStore. */
        @JvmStatic
        fun trustStoreFile(dataDir: File = defaultDataDir()): File = File(dataDir.absoluteFile.parentFile, "backend-truststore.p12")

        /** The JDK's own providers, so that a provider a test host installs first (Conscrypt, BouncyCastle) is not used here. */
        private fun sslContext(keyStore: File): SSLContext {
            val ks = try { KeyStore.getInstance("PKCS12", "SUN") } catch (e: Exception) { KeyStore.getInstance("PKCS12") }
            keyStore.inputStream().use { ks.load(it, KEYSTORE_PASSWORD.toCharArray()) }
            val kmf = try { KeyManagerFactory.getInstance("SunX509", "SunJSSE") } catch (e: Exception) { KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()) }
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray())
            val ctx = try { SSLContext.getInstance("TLS", "SunJSSE") } catch (e: Exception) { SSLContext.getInstance("TLS") }
            ctx.init(kmf.keyManagers, null, null)
            return ctx
        }

        /** Starts a server on a free port with the default data. */
        @JvmStatic
        fun startDefault(): BackendServer = BackendServer().start()

        /**
         * Command line: `backend.BackendServer [httpsPort] [dataDir] [httpPort]`, or the system
         * properties backend.port, backend.data, backend.httpPort, backend.publicUrl.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: System.getProperty("backend.port")?.toInt() ?: 8443
            val data = args.getOrNull(1)?.let { File(it) } ?: defaultDataDir()
            val httpPort = args.getOrNull(2)?.toInt() ?: System.getProperty("backend.httpPort")?.toInt() ?: -1
            val server = BackendServer(data, port, httpPort, System.getProperty("backend.publicUrl")).start()
            println("Backend stand-in listening on ${server.baseUrl}" + (server.httpBaseUrl?.let { " and $it" } ?: "") + " (data: ${data.absolutePath})")
            val latch = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop(); latch.countDown() })
            latch.await()
        }
    }
}

// ---- JSON helpers ---------------------------------------------------------------------------

internal fun JsonObject.s(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.i(key: String): Int? = s(key)?.toDoubleOrNull()?.toInt()
internal fun JsonObject.b(key: String): Boolean? = s(key)?.toBooleanStrictOrNull()
internal fun JsonObject.o(key: String): JsonObject? = this[key] as? JsonObject
internal fun JsonObject.arr(key: String): List<JsonElement> = (this[key] as? JsonArray) ?: emptyList()
internal fun JsonObject.objs(key: String): List<JsonObject> = arr(key).filterIsInstance<JsonObject>()
internal fun JsonObject.strings(key: String): List<String> = arr(key).mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** Converts Kotlin values to JSON; null members of maps are left out. */
internal fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.filter { it.value != null }.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    else -> JsonPrimitive(value.toString())
}

internal fun jo(vararg pairs: Pair<String, Any?>): JsonObject = toJson(linkedMapOf(*pairs)) as JsonObject

/** Replaces {origin} in every string of [element]. */
internal fun withOrigin(element: JsonElement, origin: String): JsonElement = when (element) {
    is JsonObject -> JsonObject(element.mapValues { withOrigin(it.value, origin) })
    is JsonArray -> JsonArray(element.map { withOrigin(it, origin) })
    is JsonPrimitive -> if (element.isString && element.content.contains("{origin}")) JsonPrimitive(element.content.replace("{origin}", origin)) else element
    else -> element
}

internal fun json(element: JsonElement, status: Int = 200) =
    Response(status, element.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

internal fun noContent() = Response(204)

internal fun text(body: String, contentType: String, status: Int = 200) =
    Response(status, body.toByteArray(Charsets.UTF_8), "$contentType; charset=utf-8")

/** An error body in the shape of the app's ApiErrorResponse. */
internal fun apiError(status: Int, error: String, message: String, path: String, description: String? = null, details: List<Pair<String, String>>? = null, voucher: JsonElement? = null): Response =
    json(jo(
        "error" to error,
        "message" to message,
        "path" to path,
        "status" to status,
        "error_description" to description,
        "details" to details?.map { jo("key" to it.first, "property" to it.first, "message" to it.second) },
        "voucher" to voucher,
    ), status)

internal fun fail(status: Int, error: String, message: String, path: String, description: String? = null): Nothing =
    throw HttpError(apiError(status, error, message, path, description))

