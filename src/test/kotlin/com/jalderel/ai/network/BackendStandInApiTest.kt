/*
 * Starts a StubServer for every test and installs ApiClient and BillingApiClient against its base
 * URL, with providers that read the token field and a hook that counts unauthorized answers. Tests
 * sign in through the email code flow, then build the real adapters over the Retrofit interfaces
 * and check effects the server keeps between calls: likes and counts, uploaded files served back,
 * a render charged in credits, agent threads, refused purchases, feedback records and reward
 * claims. tearDown stops the server and clears the local-origin property that one test sets.
 */
package com.jalderel.ai.network

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.jalderel.ai.adapter.agent.local.SharedPreferencesFeedbackStateStore
import com.jalderel.ai.adapter.agent.real.RealFeedbackAdapter
import com.jalderel.ai.adapter.discover.real.RealDiscoverAdapter
import com.jalderel.ai.adapter.fast.real.FastRetrofitFactory
import com.jalderel.ai.adapter.fast.real.RealFastCreateAuthorizationAdapter
import com.jalderel.ai.adapter.fast.real.RealFastFinalRenderAdapter
import com.jalderel.ai.adapter.fast.real.RealFastGuideAdapter
import com.jalderel.ai.adapter.music.real.RealMusicAdapter
import com.jalderel.ai.adapter.notification.real.RealNotificationAdapter
import com.jalderel.ai.adapter.payment.ConfiguredBillingPresentationCatalog
import com.jalderel.ai.adapter.payment.RealPaymentAdapter
import com.jalderel.ai.adapter.upload.real.RealUploadAdapter
import com.jalderel.ai.adapter.user.real.RealUserAdapter
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AppBffBillingApi
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.DiscoverApi
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastCreateAuthorizationApi
import com.jalderel.ai.network.api.FastFinalRenderApi
import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.FeedbackValidateApi
import com.jalderel.ai.network.api.MusicApi
import com.jalderel.ai.network.api.NotificationApi
import com.jalderel.ai.network.api.PaymentApi
import com.jalderel.ai.network.api.RealBillingBackend
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.network.api.dto.AgentSessionsReqDto
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskCreateReqDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.network.api.dto.UserAssetListReqDto
import com.jalderel.ai.network.api.dto.UserAssetTypeDto
import com.jalderel.ai.network.sse.FastAgentSseDecoder
import com.jalderel.ai.network.sse.FastAgentSseFrame
import com.jalderel.ai.network.sse.FastAgentSseResponse
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackContextLayer
import com.jalderel.ai.spec.discover.MvAction
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.CouponGrantStatus
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.time.Duration
import java.nio.file.Files
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

/** The app's Retrofit interfaces and real adapters, wired by ApiClient/BillingApiClient, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackendStandInApiTest {
    private lateinit var server: StubServer
    /**
     * Null until signIn runs; both clients read it on every request.
     */
    private var token: String? = null
    private var unauthorizedCalls = 0
    /**
     * A plain client with none of the app's headers, used to fetch served URLs and passed to the
     * feedback adapter.
     */
    private val client = OkHttpClient()

    @Before
    fun setUp() {
        server = StubServer().start()
        // Positional order: cache directory, base URL, token, language, device number and the
        // unauthorized hook.
        ApiClient.install(Files.createTempDirectory("api").toFile(), server.baseUrl, { token }, { "en" }, { "device-1" }, { unauthorizedCalls++ })
        // The billing client shares the same token field and the same counter.
        BillingApiClient.install(server.baseUrl, { token }, { "en" }, { unauthorizedCalls++ })
    }

    @After
    fun tearDown() {
        server.stop()
        // One test sets this property; clearing it keeps the value from leaking into later tests
        // in the same JVM.
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    /**
     * Creates an interface from the Retrofit instance that ApiClient currently has installed.
     */
    private inline fun <reified T> api(): T = ApiClient.retrofit.create(T::class.java)

    private fun signIn(email: String = "mia@example.com"): String = runBlocking {
        val auth = api<AuthApi>()
        assertTrue(auth.sendEmailCode(SendEmailCodeReqDto(email)).requireData())
        // The test reads the issued code from the server's state, so no mail delivery is involved.
        val code = server.state.emailCodes.getValue(email)
        // Storing the token in the field makes every later request from both clients carry it.
        auth.loginV2(EmailLoginReqDto(email, code)).requireData().token!!.also { token = it }
    }

    /**
     * Built fresh on each call; its clients read the current token through the providers.
     */
    private fun users() = RealUserAdapter(api(), RealPaymentAdapter(api()), RealBillingBackend(BillingApiClient.create<AppBffBillingApi>()), ConfiguredBillingPresentationCatalog())

    @Test
    fun emailSignInGivesATokenThatLaterCallsCarry() = runBlocking {
        val refused = runCatching { api<UserApi>().getMine() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
        // The refused call reached the unauthorized hook exactly once.
        assertEquals(1, unauthorizedCalls)

        val auth = api<AuthApi>()
        auth.sendEmailCode(SendEmailCodeReqDto("mia@example.com"))
        // A login with this code must be refused, and that failure must not throw.
        assertFalse(auth.loginV2(EmailLoginReqDto("mia@example.com", "000000x")).isSuccess)

        signIn()
        val users = users()
        assertEquals("mia@example.com", users.fetchMine().getOrThrow().email)
        users.updateNickname("Mia").getOrThrow()
        // The nickname change is read back through a new fetch.
        assertEquals("Mia", users.fetchMine().getOrThrow().nickname)
    }

    @Test
    fun discoverLikesAndRemixesShowInDetailAndCharts() = runBlocking {
        signIn()
        val discover = RealDiscoverAdapter(api<DiscoverApi>())
        val mv = discover.listMvs(null, 2, null, null).getOrThrow().list.first()
        // The counts before the actions, so the checks below hold whatever the list's seeded
        // values are.
        val before = discover.getMvDetail(mv.mvId).getOrThrow().filterInfo

        discover.likeContent(mv.mvId, true).getOrThrow()
        discover.trackBehavior(mv.mvId, MvAction.REMIX_CLICK).getOrThrow()
        val after = discover.getMvDetail(mv.mvId).getOrThrow().filterInfo
        // One like and one remix click each raise their count by exactly one.
        assertEquals(before.likeCount + 1, after.likeCount)
        assertTrue(after.hasLiked)
        assertEquals(before.remixCount + 1, after.remixCount)

        val chart = discover.listCharts().getOrThrow().first()
        val songs = discover.listChartSongs(chart.id).getOrThrow()
        // Rankings run 1 to n in list order with no gaps.
        assertEquals((1..songs.size).toList(), songs.map { it.ranking })
    }

    @Test
    fun savedSongIsListedAmongUsedTracksOnceProcessed() = runBlocking {
        signIn()
        val music = RealMusicAdapter(api<MusicApi>())
        val url = server.baseUrl + "files/placeholder/audio.mp3"
        // The track is saved by a URL on the server itself.
        val id = music.saveMusic(url, "Demo take", "Mia", null, "user-assets", null).getOrThrow()

        val statuses = mutableListOf<Int>()
        var track = music.listUsedTracks(null, 10).getOrThrow().list.single()
        // Re-reads the single used track until its status reaches 9 or five statuses have been
        // seen, so statuses holds every earlier status read.
        while (track.status < 9 && statuses.size < 5) {
            statuses += track.status
            track = music.listUsedTracks(null, 10).getOrThrow().list.single()
        }
        assertEquals(id, track.musicId)
        // The first read had not yet reached 9, so at least one intermediate status was observed.
        assertTrue(statuses.isNotEmpty())
        assertEquals(url, track.url)
        assertTrue(music.listTrendingSongs(null, 5, null).getOrThrow().list.isNotEmpty())
    }

    @Test
    fun uploadedImageIsServedBackFromItsFinalUrl() = runBlocking {
        signIn()
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val file = File.createTempFile("cover", ".png").apply { writeBytes(bytes) }
        // upload returns a flow; last() collects it to the final progress value.
        val done = RealUploadAdapter(api<UploadApi>(), api<MusicApi>())
            .upload(UploadRequest(file.path, "covers/cover.png", "image/png")).last()

        val url = (done as UploadProgress.Completed).url
        val served = client.newCall(Request.Builder().url(url).build()).execute()
        // The bytes fetched from the final URL must match the file byte for byte.
        assertArrayEquals(bytes, served.body!!.bytes())
    }

    @Test
    fun uploadedVideoIsServedBackFromItsFinalUrl() = runBlocking {
        signIn()
        val bytes = byteArrayOf(6, 7, 8, 9)
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(bytes) }
        val done = RealUploadAdapter(api<UploadApi>(), api<MusicApi>())
            .upload(UploadRequest(file.path, "clips/clip.mp4", "video/mp4")).last()

        val url = (done as UploadProgress.Completed).url
        val served = client.newCall(Request.Builder().url(url).build()).execute()
        assertArrayEquals(bytes, served.body!!.bytes())
    }

    @Test
    fun mergeRenderIsFollowedByTheFinalRenderScreenToAChargedListedVideo() = runBlocking {
        signIn()
        // The session's flowUuid serves as the thread id for the render, the asset and the session
        // list.
        val threadId = api<AgentApi>().createAiAgentSessions(CreateAgentReqDto(prompt = "neon city at night", musicId = 100)).requireData().flowUuid
        api<RenderApi>().createRenderVideoMergeTask(RenderVideoMergeTaskCreateReqDto(referenceId = threadId, styleConfigJson = """{"width":720,"height":1280,"overlays":[]}"""))
            .requireData()
        val service = RealFastFinalRenderAdapter(api<FastFinalRenderApi>())
        // Reads the stored style config back; each !! asserts that the detail and its config are
        // present.
        val config = service.loadMergeRenderTaskDetail(FastMergeRenderTaskDetailQuery(threadId, null, null)).getOrThrow()!!.styleConfig!!

        // A lifecycle held at RESUMED, so work launched in lifecycleScope runs.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        // Analytics events are discarded.
        val render = FastFinalRenderViewModel(service, owner.lifecycleScope, object : FastAnalyticsService {
            override fun log(event: FastAnalyticsEvent, parameters: Map<FastAnalyticsParameter, Any?>) = Unit
        }, null)
        render.requestProcessing(FastFinalRenderRequest(threadId, threadId, null, config, null))
        val seen = mutableListOf<FastFinalRenderState>()
        // At most 200 rounds. Each round advances the main looper by 250 ms and sleeps 10 ms of
        // real time so that off-thread calls progress. return@repeat only ends the current round,
        // so once Ready is reached, the remaining rounds return at once.
        repeat(200) {
            if (render.uiState.value.renderState is FastFinalRenderState.Ready) return@repeat
            seen += render.uiState.value.renderState
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
        // At least one Processing state was observed before Ready.
        assertTrue(seen.any { it is FastFinalRenderState.Processing })
        val url = (render.uiState.value.renderState as FastFinalRenderState.Ready).rendered.url!!
        val video = client.newCall(Request.Builder().url(url).build()).execute()
        assertTrue(video.isSuccessful && video.body!!.bytes().isNotEmpty())

        val charged = users().getCreditHistory(CreditFilter.EXPENSE, null, null, 1, 20).getOrThrow().records.single()
        // The render was charged 5 credits, so the balance falls from 200 to 195.
        assertEquals(-5, charged.amount)
        assertEquals(195, users().getCredits().getOrThrow())
        // The finished video is listed as the user's only video asset, under the same URL.
        val assets = api<UserAssetApi>().listUserAssets(UserAssetListReqDto(UserAssetTypeDto.VIDEO, limit = 10)).requireData()
        assertEquals(url, assets.list.single().assetUrl)
        // The session list holds only the thread created above.
        val sessions = api<AgentApi>().getAiAgentSessionsList(AgentSessionsReqDto()).requireData()
        assertEquals(threadId, sessions.list.single().flowUuid)
    }

    @Test
    fun fastAgentChatStreamsARunWhoseMessagesStayOnTheThread() = runBlocking {
        signIn()
        // Points the LOCAL environment's fast-agent origins at the server.
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
        // token!! needs signIn to have run first.
        val agent = FastRetrofitFactory({ token!! }, { "" }, ApiEnv.LOCAL.fastAgentOrigins()).agentApi(FastAgentKind.STORYBOARD)
        val body = """{"thread_id":"t-1","message":{"id":"m-1","role":"user","parts":[{"type":"text","text":"a dancing robot"}]},"business_id":"t-1","metadata":{"client_run_id":"c-1"}}"""
        // Unknown keys are ignored while the JSON is decoded into the request type.
        val response = agent.sendChat(Json { ignoreUnknownKeys = true }.decodeFromString(body))

        // The decoder takes the status code and the whole body; the cast asserts that it found a
        // stream.
        val stream = FastAgentSseDecoder.decodeHttpResponse(response.code(), response.body()!!.string()) as FastAgentSseResponse.Stream
        val chunks = stream.frames.filterIsInstance<FastAgentSseFrame.Data>().map { it.chunk }
        assertEquals("start", chunks.first().type)
        assertTrue(chunks.any { it.type == "text-delta" })
        assertEquals("finish", chunks.last().type)
        // The stream ends with the Done frame after the finish chunk.
        assertEquals(FastAgentSseFrame.Done, stream.frames.last())

        val thread = agent.getMessages("t-1")
        // Once the run has finished, no run is active and the thread keeps the user message and
        // the assistant's reply.
        assertEquals(null, thread.activeRunId)
        assertEquals(listOf("user", "assistant"), thread.messages.map { it.role })
    }

    @Test
    fun notificationsFollowTheAccount() = runBlocking {
        signIn()
        val notifications = RealNotificationAdapter(api<NotificationApi>())
        val feed = notifications.fetchNotifications().getOrThrow()
        // A new account has exactly one notification.
        assertEquals("Your account is ready", feed.single().summary)
        assertEquals("create", notifications.listPopups("create").getOrThrow().single().scene)
        assertTrue(notifications.listBanners().getOrThrow().isEmpty())
    }

    @Test
    fun membershipAndPurchasesAreNeverGranted() = runBlocking {
        signIn()
        val payment = RealPaymentAdapter(api<PaymentApi>())
        // Membership stays non-premium, plan switching fails, and the coupon is refused.
        assertFalse(payment.getMembershipDetail().getOrThrow().isPremium)
        assertTrue(payment.switchPlan("pro_monthly").isFailure)
        assertEquals(CouponGrantStatus.NOT_ELIGIBLE, payment.attachCoupon("launch").getOrThrow())

        val billing = RealBillingBackend(BillingApiClient.create<AppBffBillingApi>())
        val product = billing.loadProducts(BillingProductType.SUBSCRIPTION).getOrThrow().first()
        val order = billing.createOrder(product.productId, BillingProductType.SUBSCRIPTION).getOrThrow()
        // A newly created order starts as PENDING.
        assertEquals(BillingOrderStatus.PENDING, order.orderStatus)
        val proof = GooglePurchaseProof("forged-token", order.storeProductId)
        val confirmed = billing.confirmGooglePurchase(order.orderId, order.productId, BillingProductType.SUBSCRIPTION, proof).getOrThrow()
        // Confirming with this proof marks the order FAILED instead of granting it.
        assertEquals(BillingOrderStatus.FAILED, confirmed.orderStatus)
        assertFalse(billing.restoreGoogleSubscription(proof).getOrThrow().restored)
        // No subscription exists afterwards, and the credit balance stays at 200.
        assertEquals(null, billing.getCurrentSubscription().getOrThrow())
        assertEquals(200, users().getCredits().getOrThrow())
    }

    @Test
    fun repeatedFeedbackIsSubmittedAsNotValidWithItsContextUploaded() = runBlocking {
        signIn()
        // The adapter uses the plain client and a SharedPreferences-backed state store on the test
        // application.
        val feedback = RealFeedbackAdapter(api<AgentApi>(), api<FeedbackValidateApi>(), client, SharedPreferencesFeedbackStateStore(RuntimeEnvironment.getApplication()))
        val context = FeedbackContext("flow-1", "storyboard", "storyboard", "shot-1", 0, "mv", listOf(FeedbackContextLayer(0, "storyboard", "storyboard", "shot", "{}")))

        feedback.submitFeedback(context, false, "make it brighter please").getOrThrow()
        feedback.submitFeedback(context, false, "make it brighter please").getOrThrow()
        // Each submission is recorded with its validity: the first is valid, and the identical
        // repeat is not.
        assertEquals(listOf(true, false), server.state.feedback.map { it["feedbackValid"].toString().toBoolean() })
        // The stored key is a JSON value, so its quotes are trimmed before it is looked up among
        // uploads.
        assertNotNull(server.state.uploads[server.state.feedback.first()["contextObjectKey"].toString().trim('"')])
    }

    @Test
    fun guideRewardIsCreditedOnceAndHeadsTheIncomeHistory() = runBlocking {
        signIn()
        val guide = RealFastGuideAdapter(api<FastGuideApi>())
        // A fresh account has no claimed steps.
        assertTrue(guide.loadStatus().getOrThrow().steps.none { it.claimed })

        val first = guide.claimReward(FastGuideRewardStepCode.ADD_MUSIC, null, 100).getOrThrow()
        val again = guide.claimReward(FastGuideRewardStepCode.ADD_MUSIC, null, 100).getOrThrow()
        assertNotNull(first)
        assertTrue(first.claimed)
        // The second claim of the same step reports claimed false.
        assertFalse(again.claimed)
        // Page 1 with a page size of 1 holds exactly the reward.
        val income = users().getCreditHistory(CreditFilter.INCOME, null, null, 1, 1).getOrThrow()
        assertEquals(first.rewardCredits, income.records.single().amount)
        assertTrue(income.hasMore)
        // The next income record, on page 2, is the 200-credit one.
        assertEquals(200, users().getCreditHistory(CreditFilter.INCOME, null, null, 2, 1).getOrThrow().records.single().amount)
    }

    @Test
    fun seedanceAuthorizationIsRequiredUntilConfirmed() = runBlocking {
        signIn()
        val authorization = RealFastCreateAuthorizationAdapter(api<FastCreateAuthorizationApi>())
        val before = authorization.getStatus(110).getOrThrow()
        assertTrue(before.required)
        assertFalse(before.authorized)

        // Confirming for 110 authorizes 110 and leaves 111 unauthorized.
        assertTrue(authorization.confirm(110, "AiAgent").getOrThrow())
        assertTrue(authorization.getStatus(110).getOrThrow().authorized)
        assertFalse(authorization.getStatus(111).getOrThrow().authorized)
    }
}
