/*
 * Runs RealBillingBackend through BillingApiClient against a JDK HttpServer on a loopback port, so
 * real HTTP and JSON parsing are exercised. Each test sets status and body, then calls the
 * backend. The handler answers every path with those values and records the request's
 * Cache-Control header. BillingApiClient.install runs only after server.start, because the base
 * URL needs the bound port.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.spec.payment.BillingProductType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Billing through the app's own client and backend, against a local HTTP answer per test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealBillingBackendTest {
    /**
     * Port 0 lets the OS choose a free port; the chosen one is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Status and body the handler returns for every request; a test may change them between calls.
     */
    private var status = 200
    private var body = ""
    private var cacheControl: String? = null
    /**
     * Counts calls to the client's onUnauthorized hook.
     */
    private var unauthorizedCalls = 0

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            cacheControl = exchange.requestHeaders.getFirst("Cache-Control")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The token and language providers return fixed values, and onUnauthorized only counts.
        BillingApiClient.install(
            "http://127.0.0.1:${server.address.port}/",
            tokenProvider = { "token" },
            languageProvider = { "en" },
            onUnauthorized = { unauthorizedCalls++ },
        )
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Builds the backend over an AppBffBillingApi from the client installed in start.
     */
    private fun backend() = RealBillingBackend(BillingApiClient.create<AppBffBillingApi>())

    @Test
    fun productsAreMappedAndRequestsAreNotStored() = runBlocking {
        // Credits arrive as the string "500" and must come out as 500L; the prefixed product type
        // string maps to SUBSCRIPTION.
        body = """{"code":0,"data":{"products":[{"productId":"pro","productType":"BILLING_PRODUCT_TYPE_SUBSCRIPTION",
            "storeProductId":"pro_month","credits":"500","periodUnit":"MONTH","periodCount":1}]}}"""
        val product = backend().loadProducts(BillingProductType.SUBSCRIPTION).getOrThrow().single()
        assertEquals(BillingProductType.SUBSCRIPTION, product.productType)
        assertEquals(500L, product.credits)
        // The handler captured the header the client sent, which must be no-store.
        assertEquals("no-store", cacheControl)
    }

    @Test
    fun businessAuthFailureNotifiesAndHttpAndPayloadFailuresMapToAppErrors() = runBlocking {
        // Business code 1001 inside an HTTP 200 counts as an auth failure and triggers
        // onUnauthorized exactly once.
        body = """{"code":1001,"msg":"login"}"""
        assertTrue(backend().getOrder("o1").exceptionOrNull() is AppError.Auth)
        assertEquals(1, unauthorizedCalls)

        // Code 0 with no data field becomes a Server error with a fixed message.
        body = """{"code":0}"""
        val empty = backend().getOrder("o1").exceptionOrNull()
        assertTrue(empty is AppError.Server && empty.message == "Empty response data")

        // An order from an unknown provider, or credits that are not a whole number, is rejected.
        body = """{"code":0,"data":{"order":{"orderId":"o1","productId":"p","storeProductId":"s",
            "provider":"BILLING_PROVIDER_OTHER","purchaseType":"BILLING_PRODUCT_TYPE_CREDIT_TOPUP","credits":5}}}"""
        assertTrue(backend().getOrder("o1").exceptionOrNull() is AppError.Unknown)

        // Only the HTTP status fails here, and the Server error's code is that status as text.
        status = 503
        body = "{}"
        assertEquals("503", (backend().getOrder("o1").exceptionOrNull() as AppError.Server).code)
    }
}
