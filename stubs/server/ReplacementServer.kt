// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: the server itself (MockWebServer + Dispatcher), request decoding, routing, the object store and OSS callbacks.
package stubs.server

import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.net.InetAddress
import java.net.URI
import java.net.URLEncoder
import java.util.Base64
import java.util.Collections

/** One decoded API request. Form (and multipart text) fields win over query parameters. */
class Req(
    val method: String, val path: String, val query: Map<String, String>, val form: Map<String, String>,
    val parts: List<Part>, private val headers: Map<String, String>
) {
    var uid = 0
    fun header(name: String) = headers[name.lowercase()]
    val device get() = header("device")
    fun s(name: String) = form[name] ?: query[name] ?: ""
    fun i(name: String) = s(name).trim().toIntOrNull() ?: 0
    fun ids(name: String) = s(name).split(',').mapNotNull { it.trim().toIntOrNull() }.distinct()
    /** The value sent under a blank field name (`=<value>`). */
    val blank get() = (form[""] ?: "").trim()
    fun file(name: String) = parts.find { it.name == name && it.filename != null }
}

class Route(val auth: Boolean, val fn: (Req) -> Any?)

class ReplacementServer {
    private val server = MockWebServer()
    private var port = 0
    private val lines = Collections.synchronizedList(mutableListOf<String>())
    internal val routes = HashMap<String, Route>()
    val store = Store(this)
    internal val hub = WsHub(this)

    /** Log lines (SMS codes, registrations, requests, WebSocket events); also printed to stdout. */
    val log: List<String> get() = synchronized(lines) { lines.toList() }
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val wsUrl: String get() = "ws://127.0.0.1:$port"

    init {
        authRoutes(); friendRoutes(); talkRoutes(); groupRoutes(); fileRoutes()
    }

    fun note(line: String) { lines += line; println("[server] $line") }

    /** Registers a route; a path ending in '/' matches as a prefix. */
    internal fun api(path: String, auth: Boolean = true, fn: (Req) -> Any?) { routes[path] = Route(auth, fn) }

    fun start(port: Int = 0) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try { handle(request) } catch (e: Throwable) {
                note("error: ${request.method} ${request.path}: $e")
                json(envelope(0, "服务器错误: ${e.message}"))
            }
            // Lets clients that send `Expect: 100-continue` (e.g. large uploads) proceed.
            override fun peek() = MockResponse().apply { socketPolicy = SocketPolicy.EXPECT_CONTINUE }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        this.port = server.port
        note("server listening on $baseUrl (WebSocket $wsUrl/chat)")
    }

    fun shutdown() { hub.closeAll(); server.shutdown() }

    internal fun envelope(code: Int, message: String, data: Any? = null) = linkedMapOf("code" to code, "message" to message, "data" to data)

    internal fun json(body: Any, status: Int = 200): MockResponse = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun handle(rr: RecordedRequest): MockResponse {
        val raw = rr.path ?: "/"
        val path = raw.substringBefore('?')
        val queryRaw = raw.substringAfter('?', "")
        val headers = rr.headers.associate { it.first.lowercase() to it.second }
        if (path == "/chat" && headers["upgrade"].equals("websocket", true)) {
            // The client connects to `/chat??token=...` (parsed as "token"); the Authorization header is accepted too.
            val candidates = listOfNotNull(parseQuery(queryRaw)["token"], headers["authorization"])
            val token = synchronized(store) { candidates.firstOrNull { store.uidOf(it) != null } } ?: candidates.firstOrNull() ?: ""
            val uid = synchronized(store) { store.uidOf(token) }
            return MockResponse().withWebSocketUpgrade(hub.listener(uid, token, headers["device"] ?: ""))
        }
        val body = rr.body.readByteArray()
        if (!path.startsWith("/api/")) return objects(rr.method ?: "GET", path, headers, body)
        val route = routes[path] ?: routes.entries.find { it.key.endsWith("/") && path.startsWith(it.key) }?.value
            ?: return json(envelope(0, "接口不存在: $path"), 404)
        val contentType = headers["content-type"] ?: ""
        val form = LinkedHashMap<String, String>()
        var parts = emptyList<Part>()
        if (contentType.contains("multipart/", true)) {
            parts = parseMultipart(body, contentType)
            parts.filter { it.filename == null }.forEach { form[it.name] = String(it.bytes, Charsets.UTF_8) }
        } else if (body.isNotEmpty()) form.putAll(parseForm(String(body, Charsets.UTF_8)))
        val query = parseQuery(queryRaw, plusIsSpace = path == "/api/device/push/report")
        return exec(route, Req(rr.method ?: "GET", path, query, form, parts, headers))
    }

    /** Runs a route under the store lock and wraps its result in the envelope (a MockResponse result is sent as is). */
    internal fun exec(route: Route, req: Req): MockResponse {
        var code = 1
        val response = try {
            val result = synchronized(store) {
                val uid = store.uidOf(req.header("authorization"))
                if (route.auth && uid == null) fail("登录已过期，请重新登录", 3)
                req.uid = uid ?: 0
                route.fn(req)
            }
            result as? MockResponse ?: json(envelope(1, "", result))
        } catch (e: ApiError) {
            code = e.code
            json(envelope(e.code, e.message ?: ""))
        }
        note("${req.method} ${req.path} uid=${req.uid} -> $code")
        return response
    }

    // ---- object store (uploads, avatars, QR images, OSS-style buckets) ----

    private fun objects(method: String, path: String, headers: Map<String, String>, body: ByteArray): MockResponse {
        val host = headers["host"]?.substringBefore(':') ?: ""
        val vhost = host.contains('.') && !host.matches(Regex("[\\d.]+")) // virtual-host style: <bucket>.<endpoint>
        val plain = pct(path.removePrefix("/"))
        val key = if (vhost) host.substringBefore('.') + "/" + plain else plain
        // No method here checks a signature or Authorization header, unlike OSS, which refuses
        // unsigned reads and writes on a private bucket.
        return when (method) {
            "PUT" -> ossPut(key, body, headers)
            "GET", "HEAD" -> {
                // A missing bucket-prefixed key falls back to the bare path as the key, unlike
                // OSS, which only looks inside the bucket the request addresses.
                val blob = synchronized(store) { store.blobs[key] ?: store.blobs[plain] }
                    ?: return ossError(404, "NoSuchKey", "The specified key does not exist.")
                val r = MockResponse().setHeader("Content-Type", blob.mime).setHeader("ETag", "\"${blob.etag}\"")
                    .setHeader("x-oss-request-id", randomHex(24).uppercase())
                if (method == "GET") r.setBody(Buffer().write(blob.bytes)) else r.setHeader("Content-Length", blob.bytes.size)
            }
            "DELETE" -> { synchronized(store) { store.blobs.remove(key) }; MockResponse().setResponseCode(204) }
            else -> ossError(405, "MethodNotAllowed", "The specified method is not allowed.")
        }
    }

    private fun ossError(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/xml").setHeader("x-oss-request-id", randomHex(24).uppercase())
        .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code><Message>$message</Message></Error>")

    /** PUT object; with `x-oss-callback` it makes the callback like OSS and answers with the callback's body. */
    private fun ossPut(key: String, body: ByteArray, headers: Map<String, String>): MockResponse {
        if (!key.contains('/')) return ossError(400, "InvalidObjectName", "The object name is missing.")
        val mime = headers["content-type"]?.takeIf { it.isNotBlank() } ?: mimeOf(key)
        val blob = synchronized(store) { store.putBlob(key, body, mime) }
        note("oss: stored $key (${body.size} bytes)")
        val requestId = randomHex(24).uppercase()
        val callback = headers["x-oss-callback"]
            ?: return MockResponse().setHeader("ETag", "\"${blob.etag}\"").setHeader("x-oss-request-id", requestId)
        val cb = JsonParser.parseString(String(Base64.getDecoder().decode(callback))).asJsonObject
        val vars = headers["x-oss-callback-var"]?.let { v ->
            JsonParser.parseString(String(Base64.getDecoder().decode(v))).asJsonObject.entrySet().associate { it.key to it.value.asString }
        } ?: emptyMap()
        val bodyType = cb.get("callbackBodyType")?.asString ?: "application/x-www-form-urlencoded"
        val isJson = bodyType.contains("json")
        // Only these system variables and the x-oss-callback-var entries are filled in; any other
        // placeholder, such as the imageInfo ones that OSS fills for images, becomes empty.
        val values = mapOf(
            "bucket" to key.substringBefore('/'), "object" to key.substringAfter('/'), "etag" to blob.etag,
            "size" to body.size.toString(), "mimeType" to mime
        ) + vars
        val filled = Regex("""\$\{([^}]+)\}""").replace(cb.get("callbackBody")?.asString ?: "") { m ->
            val v = values[m.groupValues[1]] ?: ""
            if (isJson) gson.toJson(v).removeSurrounding("\"") else URLEncoder.encode(v, "UTF-8")
        }
        // Only the first of the semicolon-separated callback URLs is used, and only its path,
        // which runs a local route with no HTTP request; OSS instead posts to the given host and
        // tries the listed URLs in turn.
        val cbUrl = (cb.get("callbackUrl")?.asString ?: "").substringBefore(';')
        val cbPath = runCatching { URI(cbUrl).path }.getOrNull() ?: ""
        val route = routes[cbPath] ?: return ossError(203, "CallbackFailed", "Error status : 404.")
        val form = if (isJson) JsonParser.parseString(filled).asJsonObject.entrySet().associate { it.key to it.value.asString } else parseForm(filled)
        note("oss: callback $cbPath with $filled")
        val reply = exec(route, Req("POST", cbPath, emptyMap(), form, emptyList(), mapOf("content-type" to bodyType)))
        val text = reply.getBody()?.readUtf8() ?: ""
        if (runCatching { JsonParser.parseString(text).asJsonObject.get("code").asInt }.getOrNull() != 1)
            return ossError(203, "CallbackFailed", "Response body is not valid.")
        return MockResponse().setHeader("ETag", "\"${blob.etag}\"").setHeader("x-oss-request-id", requestId)
            .setHeader("Content-Type", "application/json").setBody(text)
    }
}
