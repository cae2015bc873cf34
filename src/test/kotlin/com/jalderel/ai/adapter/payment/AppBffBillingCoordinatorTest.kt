package com.jalderel.ai.adapter.payment

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.adapter.user.real.RealUserAdapter
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.api.AppBffBillingApi
import com.jalderel.ai.network.api.PaymentApi
import com.jalderel.ai.network.api.RealBillingBackend
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.StoreProductSnapshot
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubState
import com.jalderel.ai.util.session.ProfileSyncer
import com.jalderel.ai.util.session.SessionServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Profile sync and the billing coordinator as the app wires them, against the backend stand-in;
 * no Play store is installed, so nothing can be bought.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppBffBillingCoordinatorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var session: SessionServiceImpl
    private lateinit var backend: RealBillingBackend
    private lateinit var syncer: ProfileSyncer

    @Before
    fun setUp() {
        server = StubServer().start()
        session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(app)))
        session.clearSession()
        ApiClient.install(app.cacheDir, server.baseUrl, { session.getAccessTokenSync() }, { "en" }, onUnauthorized = {})
        BillingApiClient.install(server.baseUrl, { session.getAccessTokenSync() }, { "en" }, onUnauthorized = {})
        backend = RealBillingBackend(BillingApiClient.create<AppBffBillingApi>())
        val users = RealUserAdapter(
            ApiClient.create<UserApi>(),
            RealPaymentAdapter(ApiClient.create<PaymentApi>()),
            backend,
            ConfiguredBillingPresentationCatalog(),
        )
        syncer = ProfileSyncer(session, users)
    }

    @After
    fun tearDown() = server.stop()

    private fun signIn(): Long {
        val user = server.state.signUp("ana@example.com")
        session.setAccessToken(server.state.issueToken(user).first)
        return user.id
    }

    private val offering = BillingOffering(
        BillingProduct("pro", BillingProductType.SUBSCRIPTION, "pro_month", "monthly", null, 500, "MONTH", 1),
        StoreProductSnapshot("pro_month", BillingProductType.SUBSCRIPTION, "Pro", "", "$1", 1_000_000, "USD"),
        null,
    )

    @Test
    fun refreshProfileWritesTheAccountIntoTheSessionAndFailsWithoutAToken() = runBlocking {
        assertTrue(syncer.refreshProfile().isFailure)
        assertNull(session.currentSession.value.user)

        val id = signIn()
        assertTrue(syncer.refreshProfile().isSuccess)
        val current = session.currentSession.value
        assertEquals(id.toString(), current.user?.userId)
        assertEquals(StubState.SIGN_UP_CREDITS, current.credits)
        assertFalse(current.isPremium)
    }

    @Test
    fun purchaseNeedsAnAccountAndWithNoStoreNothingIsBought() = runBlocking {
        val coordinator = AppBffBillingCoordinator(
            backend, RealPlayBillingGateway(app), SharedPreferencesPendingBillingStore(app), session, syncer,
            dispatcher = Dispatchers.Default,
        )
        val host = object : BillingHost {}
        // Signed out: neither the catalog nor a purchase is reachable.
        assertTrue(coordinator.loadOfferings(null).isFailure)
        assertTrue(coordinator.purchase(host, offering).isFailure)

        // Signed in (the account comes from the profile sync): the store is missing, so the catalog
        // fails and an offering that was never loaded cannot be bought.
        val id = signIn().toString()
        assertTrue(withTimeout(15_000) { coordinator.loadOfferings(BillingProductType.SUBSCRIPTION) }.isFailure)
        assertEquals(id, session.currentSession.value.user?.userId)
        assertTrue(coordinator.purchaseState.value is BillingPurchaseState.Failed)
        val refused = coordinator.purchase(host, offering)
        assertEquals("Offering is no longer available", refused.exceptionOrNull()?.message)
        assertTrue(SharedPreferencesPendingBillingStore(app).records(id).isEmpty())
        assertFalse(session.currentSession.value.isPremium)
        coordinator.release()
    }
}
