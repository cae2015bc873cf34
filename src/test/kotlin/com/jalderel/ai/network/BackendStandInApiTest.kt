package com.jalderel.ai.network

import com.jalderel.ai.adapter.fast.real.RealFastGuideAdapter
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.network.api.dto.AgentSessionsReqDto
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskCreateReqDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskDetailReqDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.network.api.dto.UserAssetListReqDto
import com.jalderel.ai.network.api.dto.UserAssetTypeDto
import com.jalderel.ai.network.sse.FastAgentSseDecoder
import com.jalderel.ai.network.sse.FastAgentSseFrame
import com.jalderel.ai.network.sse.FastAgentSseResponse
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.render.MergeTaskStatus
import com.jalderel.ai.stub.StubServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The app's Retrofit interfaces against the backend stand-in on localhost, wired as ApiClient wires them. */
class BackendStandInApiTest {
    private lateinit var server: StubServer
    private var token: String? = null
    private var unauthorizedCalls = 0
    private lateinit var client: OkHttpClient
    private lateinit var retrofit: Retrofit

    @Before
    fun setUp() {
        server = StubServer().start()
        client = OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor({ token }, { "en" }, { "device-1" }))
            .addInterceptor(UnauthorizedInterceptor { unauthorizedCalls++ })
            .build()
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
        retrofit = Retrofit.Builder()
            .baseUrl(server.baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    @After
    fun tearDown() = server.stop()

    private fun signIn(email: String = "mia@example.com"): String = runBlocking {
        val auth = retrofit.create(AuthApi::class.java)
        assertTrue(auth.sendEmailCode(SendEmailCodeReqDto(email)).requireData())
        val code = server.state.emailCodes.getValue(email)
        auth.loginV2(EmailLoginReqDto(email, code)).requireData().token!!.also { token = it }
    }

    @Test
    fun emailSignInGivesATokenThatLaterCallsCarry() = runBlocking {
        val user = retrofit.create(UserApi::class.java)
        val refused = runCatching { user.getMine() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
        assertEquals(1, unauthorizedCalls)

        val auth = retrofit.create(AuthApi::class.java)
        auth.sendEmailCode(SendEmailCodeReqDto("mia@example.com"))
        assertFalse(auth.loginV2(EmailLoginReqDto("mia@example.com", "000000x")).isSuccess)

        signIn()
        assertEquals("mia@example.com", user.getMine().requireData().email)
        assertEquals(200, user.findCredits().requireData().totalCredits)
    }

    @Test
    fun mergeRenderTaskIsPolledToSuccessAndItsVideoIsServed() = runBlocking {
        signIn()
        val session = retrofit.create(AgentApi::class.java)
            .createAiAgentSessions(CreateAgentReqDto(prompt = "neon city at night", musicId = 100))
            .requireData()
        val render = retrofit.create(RenderApi::class.java)
        render.createRenderVideoMergeTask(RenderVideoMergeTaskCreateReqDto(referenceId = session.flowUuid, styleConfigJson = """{"width":720,"height":1280,"overlays":[]}"""))
            .requireData()

        suspend fun poll() = render.getRenderVideoMergeTaskDetailInfo(RenderVideoMergeTaskDetailReqDto(referenceId = session.flowUuid)).requireData()!!
        val seen = mutableListOf<Int>()
        var detail = poll()
        while (detail.taskStatus != MergeTaskStatus.SUCCESS.value && seen.size < 10) {
            seen += detail.taskStatus
            detail = poll()
        }
        assertEquals(listOf(0, MergeTaskStatus.RENDERING.value), seen)
        val video = client.newCall(Request.Builder().url(detail.outputVideoUrl!!).build()).execute()
        assertTrue(video.isSuccessful && video.body!!.bytes().isNotEmpty())

        assertEquals(195, retrofit.create(UserApi::class.java).findCredits().requireData().totalCredits)
        val assets = retrofit.create(UserAssetApi::class.java).listUserAssets(UserAssetListReqDto(UserAssetTypeDto.VIDEO, limit = 10)).requireData()
        assertEquals(detail.outputVideoUrl, assets.list.single().assetUrl)
        val sessions = retrofit.create(AgentApi::class.java).getAiAgentSessionsList(AgentSessionsReqDto()).requireData()
        assertEquals(session.flowUuid, sessions.list.single().flowUuid)
    }

    @Test
    fun fastAgentChatStreamIsDecodedIntoChunksEndingWithDone() {
        val token = signIn()
        val body = """{"thread_id":"t-1","message":{"id":"m-1","role":"user","parts":[{"type":"text","text":"a dancing robot"}]},"business_id":"t-1","metadata":{"client_run_id":"c-1"}}"""
        val response = client.newCall(
            Request.Builder().url(server.baseUrl + "storyboard/v1/chat")
                .header("Authorization", token)
                .header("Accept", "text/event-stream, application/json")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build(),
        ).execute()

        val stream = FastAgentSseDecoder.decodeHttpResponse(response.code, response.body!!.string()) as FastAgentSseResponse.Stream
        val chunks = stream.frames.filterIsInstance<FastAgentSseFrame.Data>().map { it.chunk }
        assertEquals("start", chunks.first().type)
        assertTrue(chunks.any { it.type == "text-delta" })
        assertTrue(chunks.any { it.type == "data-stage-progress" })
        assertEquals("finish", chunks.last().type)
        assertEquals(FastAgentSseFrame.Done, stream.frames.last())
    }

    @Test
    fun guideRewardIsCreditedOnceThroughTheRealAdapter() = runBlocking {
        signIn()
        val guide = RealFastGuideAdapter(retrofit.create(FastGuideApi::class.java))
        assertTrue(guide.loadStatus().getOrThrow().steps.none { it.claimed })

        val first = guide.claimReward(FastGuideRewardStepCode.ADD_MUSIC, null, 100).getOrThrow()
        val again = guide.claimReward(FastGuideRewardStepCode.ADD_MUSIC, null, 100).getOrThrow()
        assertNotNull(first)
        assertTrue(first.claimed)
        assertFalse(again.claimed)
        assertEquals(200 + first.rewardCredits, retrofit.create(UserApi::class.java).findCredits().requireData().totalCredits)
    }
}
