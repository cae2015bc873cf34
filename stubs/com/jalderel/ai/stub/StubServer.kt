/*
 * Backend stand-in, not the real service: a small HTTP server on localhost that answers the
 * endpoints of the app's Retrofit interfaces (network/JalderelApi and network/api/...) from state
 * kept in memory. It runs the app without its backend; it generates no real media (a finished
 * video or image is a tiny placeholder file) and its billing never grants a purchase.
 *
 * Start: `StubServer(port).start()` in a test, or `main` (see README, "Backend stand-in"). Point
 * the app at it with the ApiEnv setting `-Djalderel.api.origin=http://127.0.0.1:<port>/`; the
 * origin's `storyboard/`, `dance/`, `briviren/`, `agent/` and `web/` folders serve the other base URLs.
 */
package com.jalderel.ai.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** Backend stand-in server: HTTP plumbing, routing and token checks. */
class StubServer(requestedPort: Int = 0) {
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val routes = mutableListOf<StubRoute>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val state = StubState { baseUrl }

    init {
        StubAccountRoutes(state).register(this)
        StubContentRoutes(state).register(this)
        StubCreateRoutes(state).register(this)
        StubFastRoutes(state).register(this)
    }

    /** Adds an endpoint; [pattern] is a path relative to the base URL, `{name}` a path segment. */
    fun route(method: String, pattern: String, auth: Boolean = true, handler: (StubCall) -> StubReply) {
        routes += StubRoute(method, pattern.split('/'), auth, handler)
    }

    fun start(): StubServer {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = executor
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val reply = runCatching { dispatch(exchange) }
                .getOrElse { error -> StubReply.envelopeError(500, 500, "Stand-in error: ${error.message}") }
            reply.send(exchange)
        }
    }

    private fun dispatch(exchange: HttpExchange): StubReply {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.rawPath.trimStart('/')
        val body = exchange.requestBody.readBytes()
        val query = parseQuery(exchange.requestURI.rawQuery)
        val user = state.userForToken(tokenOf(exchange))
        // Uploaded files: PUT upload/<key> stores the body, GET files/<key> serves it back.
        if (path.startsWith("upload/") && (method == "PUT" || method == "POST")) {
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
            state.storeUpload(decode(path.removePrefix("upload/")), body, type)
            return StubReply.Empty(200)
        }
        if (path.startsWith("files/") && method == "GET") {
            val file = state.uploads[decode(path.removePrefix("files/"))] ?: return StubReply.envelopeError(404, 404, "No such file")
            return StubReply.Bytes(200, file.contentType, file.bytes)
        }
        val segments = path.split('/').map(::decode)
        var candidates = listOf(segments to null as String?)
        if (segments.size > 1 && segments[0] in FOLDERS) candidates = candidates + (segments.drop(1) to segments[0])
        for ((candidate, folder) in candidates) {
            for (route in routes) {
                if (route.method != method) continue
                val params = route.match(candidate) ?: continue
                if (route.auth && user == null) return StubReply.envelopeError(401, 401, "Sign in first")
                val call = StubCall(method, params, query, body, user, exchange.requestHeaders.getFirst("Idempotency-Key"), folder)
                return synchronized(state) { route.handler(call) }
            }
        }
        return StubReply.envelopeError(404, 404, "No endpoint $method /$path")
    }

    private fun tokenOf(exchange: HttpExchange): String? {
        val headers = exchange.requestHeaders
        return listOf("authorization", "x-auth-token", "token", "udt")
            .firstNotNullOfOrNull { headers.getFirst(it)?.removePrefix("Bearer ")?.trim()?.takeIf(String::isNotEmpty) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val (key, value) = (pair.split('=', limit = 2) + "").take(2)
            decode(key) to decode(value)
        }

    private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)

    companion object {
        /** Path folders under which the stand-in serves the app's other base URLs. */
        private val FOLDERS = setOf("storyboard", "dance", "briviren", "agent", "web")

        /** Starts the stand-in on the port given as the first argument (default 8080) until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
            println("Backend stand-in listening on ${server.baseUrl}")
            println("Point the app at it with -D${"jalderel.api.origin"}=${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}

class StubRoute(val method: String, private val pattern: List<String>, val auth: Boolean, val handler: (StubCall) -> StubReply) {
    fun match(segments: List<String>): Map<String, String>? {
        if (segments.size != pattern.size) return null
        val params = mutableMapOf<String, String>()
        for (i in pattern.indices) {
            val part = pattern[i]
            if (part.startsWith("{")) params[part.trim('{', '}')] = segments[i]
            else if (part != segments[i]) return null
        }
        return params
    }
}

/** One request as a handler sees it: path and query values, the JSON body and the signed-in user. */
class StubCall(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val rawBody: ByteArray,
    private val signedIn: StubUser?,
    val idempotencyKey: String?,
    /** The folder (storyboard/, dance/ ...) the request came through, if any. */
    val folder: String?,
) {
    val body: JsonObject by lazy {
        runCatching { StubJson.json.parseToJsonElement(rawBody.decodeToString()) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())
    }
    val user: StubUser get() = signedIn ?: error("signed-in user required")
    val userOrNull: StubUser? get() = signedIn

    fun path(name: String): String = params.getValue(name)
    fun string(name: String): String? = (body[name] as? JsonPrimitive)?.contentOrNull
    fun long(name: String): Long? = (body[name] as? JsonPrimitive)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() ?: it.contentOrNull?.toLongOrNull() }
    fun int(name: String): Int? = long(name)?.toInt()
    fun double(name: String): Double? = (body[name] as? JsonPrimitive)?.doubleOrNull
    fun bool(name: String): Boolean? = (body[name] as? JsonPrimitive)?.booleanOrNull
    fun obj(name: String): JsonObject? = body[name] as? JsonObject
    fun array(name: String): List<JsonElement> = (body[name] as? JsonArray).orEmpty()
}

/** What a handler answers. */
sealed class StubReply {
    abstract fun send(exchange: HttpExchange)

    class Json(val status: Int, val element: JsonElement) : StubReply() {
        override fun send(exchange: HttpExchange) {
            val bytes = element.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    class Bytes(val status: Int, val contentType: String, val bytes: ByteArray) : StubReply() {
        override fun send(exchange: HttpExchange) {
            exchange.responseHeaders.add("Content-Type", contentType)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    class Empty(val status: Int) : StubReply() {
        override fun send(exchange: HttpExchange) {
            exchange.sendResponseHeaders(status, -1)
        }
    }

    /** Server-sent events: each element is written as one `data:` event, then `[DONE]`. */
    class Sse(val events: List<JsonElement>) : StubReply() {
        override fun send(exchange: HttpExchange) {
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.responseHeaders.add("Cache-Control", "no-cache")
            exchange.sendResponseHeaders(200, 0)
            val out: OutputStream = exchange.responseBody
            events.forEach { event -> out.write("data: $event\n\n".toByteArray()); out.flush() }
            out.write("data: [DONE]\n\n".toByteArray())
            out.flush()
        }
    }

    companion object {
        /** The app's ApiResponse envelope: code 0 is success. */
        fun ok(data: Any? = null): StubReply = Json(200, StubJson.obj("code" to 0, "msg" to "success", "data" to data))

        fun fail(code: Int, message: String): StubReply = Json(200, StubJson.obj("code" to code, "msg" to message))

        fun envelopeError(status: Int, code: Int, message: String): StubReply =
            Json(status, StubJson.obj("code" to code, "msg" to message, "message" to message))

        /** A body the interface reads directly, without the envelope. */
        fun plain(vararg fields: Pair<String, Any?>): StubReply = Json(200, StubJson.obj(*fields))
    }
}

/** Builds JSON from Kotlin values; obj() leaves null fields out so the app's DTO defaults apply. */
object StubJson {
    val json = Json { ignoreUnknownKeys = true }

    fun obj(vararg fields: Pair<String, Any?>): JsonObject =
        JsonObject(fields.filter { it.second != null }.associate { (key, value) -> key to of(value) })

    fun of(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Enum<*> -> JsonPrimitive(value.name)
        // A null in a map is written as null: the DTOs' nullable fields without a default need the key.
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to of(it.value) })
        is Iterable<*> -> JsonArray(value.map(::of))
        is StubJsonable -> value.toJson()
        else -> JsonPrimitive(value.toString())
    }
}

/** A state object that answers as JSON in the shape of one of the app's DTOs. */
interface StubJsonable {
    fun toJson(): JsonObject
}
