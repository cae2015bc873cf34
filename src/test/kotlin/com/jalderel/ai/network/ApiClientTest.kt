/*
 * Installs ApiClient against a JDK HttpServer on a free loopback port, with provider and hook
 * lambdas that read and update the test's fields. The handler records four request headers for
 * each call and answers with a fixed JSON body and the current status. Tests change the token or
 * the status between calls, then check the recorded headers and the hook counters.
 */
package com.jalderel.ai.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException

/** The app's shared client against a local HTTP answer: headers, 401 and throttled 403 hooks. */
class ApiClientTest {
    /**
     * Port 0 lets the system pick a free port; the base URL reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var status = 200
    private val seen = mutableListOf<Map<String, String?>>()
    private var token: String? = null
    private var unauthorized = 0
    private var forbidden = 0

    init {
        // The single context at the root path serves every request the client makes.
        server.createContext("/") { exchange ->
            val headers = exchange.requestHeaders
            seen += listOf("token", "x-auth-token", "x-device-number", "fb-language")
                .associateWith { headers.getFirst(it) }
            // The same body is sent for every status, so only the status decides success or
            // failure.
            val bytes = """{"code":0,"data":{"items":[]}}""".toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        ApiClient.install(
            Files.createTempDirectory("api").toFile(),
            "http://127.0.0.1:${server.address.port}/",
            tokenProvider = { token },
            languageProvider = { "de" },
            deviceNumberProvider = { " " },
            onUnauthorized = { unauthorized++ },
            onForbidden = { forbidden++ },
        )
    }

    @After
    fun stop() = server.stop(0)

    private fun feeds() = runBlocking {
        // runCatching turns error statuses into failures instead of thrown exceptions.
        runCatching { ApiClient.create<JalderelApi>().getFeeds(pageSize = 1) }
    }

    @Test
    fun tokenHeadersOnlyWhenSignedInAndBlankDeviceNumberLeftOut() {
        feeds()
        token = "t1"
        feeds()
        // Signed out, x-auth-token is absent; once the token field is set, the next call carries
        // it in both token headers.
        assertEquals(listOf(null, "t1"), seen.map { it["x-auth-token"] })
        assertEquals("t1", seen[1]["token"])
        assertEquals("de", seen[1]["fb-language"])
        // The device provider returns spaces only, and the header is then left out entirely.
        assertNull(seen[1]["x-device-number"])
    }

    @Test
    fun unauthorizedIsReportedEachTimeAndForbiddenOncePerWindow() {
        status = 401
        // A 401 reaches the caller as an HttpException carrying that code.
        assertEquals(401, (feeds().exceptionOrNull() as HttpException).code())
        feeds()
        status = 403
        feeds()
        feeds()
        // Both 401 calls reach onUnauthorized.
        assertEquals(2, unauthorized)
        // Two 403s in a row reach onForbidden only once.
        assertEquals(1, forbidden)
    }
}
