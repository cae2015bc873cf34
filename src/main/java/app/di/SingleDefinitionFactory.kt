/*
 * Builds one Koin definition per instance, chosen by its index: Retrofit service interfaces
 * created from the shared ApiClient, adapters wrapping resolved APIs, and stores backed by the
 * Android context. Each branch pulls its dependencies through scope.get when Koin calls invoke.
 * Any type it asks for must therefore be defined in the graph, or resolution throws. Several
 * branches depend on one another: index 4 needs JalderelApi from index 1, index 5 needs
 * FcmPushAdapter from index 4, and the fallback needs MockAIAdapter from index 17.
 */
package app.di

import app.welratra.MvAppFactory
import app.state.SharedEventHolder
import com.jalderel.ai.adapter.agent.local.SharedPreferencesFeedbackStateStore
import com.jalderel.ai.adapter.ai.mock.MockAIAdapter
import com.jalderel.ai.adapter.ai.real.RealAIAdapter
import com.jalderel.ai.adapter.download.WatermarkDownloadAdapter
import com.jalderel.ai.adapter.notification.real.RealNotificationAdapter
import com.jalderel.ai.adapter.briviren.RealBriviRenAdapter
import com.jalderel.ai.adapter.briviren.SharedPreferencesBriviRenStore
import com.jalderel.ai.adapter.push.FcmPushAdapter
import com.jalderel.ai.adapter.render.real.RealRenderAdapter
import com.jalderel.ai.adapter.report.mock.MockReportAdapter
import com.jalderel.ai.adapter.share.real.RealShareAdapter
import com.jalderel.ai.adapter.task.real.RealTaskCenterAdapter
import com.jalderel.ai.adapter.user.real.RealUserAdapter
import com.jalderel.ai.feature.auth.AuthStateHolder
import com.jalderel.ai.feature.auth.PlayerCache
import com.jalderel.ai.feature.auth.google.GoogleSignInHelper
import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.JalderelApi
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.CreateRuleApi
import com.jalderel.ai.network.api.DiscoverApi
import com.jalderel.ai.network.api.NotificationApi
import com.jalderel.ai.network.api.BriviRenApi
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.push.PushService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.util.session.ProfileSyncer
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import network.NetworkMonitor
import scheduler.SchedulerOptions
import app.auth.AuthRequestSigner
import watermark.logging.AppLogger
import watermark.logging.CrashlyticsWatermarkLogger
import watermark.logging.NoOpWatermarkLogger
import watermark.logging.WireLogRepository

/**
 * Picks one definition by the index fixed at construction. The parameters holder is never read,
 * and any index other than 0 to 28 builds RealAIAdapter. Indices 15 and 16 built the library-merged
 * MediaCodecAdapter and MediaUtils, which stay out of the build; nothing got them from Koin.
 */
class SingleDefinitionFactory(
    val index: Int,
) : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): Any? =
        when (index) {
            0 ->
                {
                    // androidContext only works when an Android context was registered with Koin.
                    // AppLogger must also be defined, or this definition fails when built.
                    val context = scope.androidContext()
                    val appLogger: AppLogger = scope.get()
                    WatermarkDownloadAdapter(context, appLogger)
                }
            // Indices 1, 9 and 20 all create their interfaces from the single ApiClient.retrofit
            // object, so they share its base URL and configuration.
            1 -> ApiClient.retrofit.create(JalderelApi::class.java)
            2 ->
                {
                    val delegate = NoOpWatermarkLogger()
                    CrashlyticsWatermarkLogger(inner = delegate)
                }
            // When configuredLocalOrigin returns non-null, "agent/" is appended to it by plain
            // string concatenation with no separator inserted. When it returns null, the fixed
            // fallback URL is used instead. HTTP logging is turned off in both cases.
            3 ->
                AgentApiClient(
                    baseUrl = config.apienv.ApiEnv.configuredLocalOrigin()?.plus("agent/") ?: "https://agent-api.example/",
                    tokenProvider = sessionAccessTokenProvider(scope),
                    loggingEnabled = false,
                )
            4 ->
                {
                    val context = scope.androidContext()
                    // The push token API is the JalderelApi definition (index 1), which must be
                    // resolvable before the adapter is built.
                    val jalderelApi: JalderelApi = scope.get<JalderelApi>()
                    FcmPushAdapter(context = context, api = jalderelApi)
                }
            // Resolves the FcmPushAdapter definition and returns it typed as PushService. The
            // PushService binding therefore exists only if index 4 is registered, and the cast
            // fails at runtime if that adapter is not a PushService.
            5 -> scope.get<FcmPushAdapter>() as PushService
            6 ->
                {
                    val context = scope.androidContext()
                    PlayerCache(context)
                }
            7 ->
                {
                    val context = scope.androidContext()
                    val sessionRepo: AuthRequestSigner = scope.get<AuthRequestSigner>()
                    AuthStateHolder()
                }
            8 ->
                {
                    val context = scope.androidContext()
                    // Looks up the string resource by name at runtime. getIdentifier returns 0
                    // when no such resource exists in this package, and that 0 selects the
                    // fallback below.
                    val identifier =
                        context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
                    // Falls back to a placeholder when the resource is not bundled.
                    val webClientId =
                        if (identifier != 0) {
                            context.getString(identifier)
                        } else {
                            "YOUR_GOOGLE_OAUTH_WEB_CLIENT_ID"
                        }
                    GoogleSignInHelper(webClientId)
                }
            9 -> ApiClient.retrofit.create(DiscoverApi::class.java)
            10 -> WireLogRepository(scope.androidContext())
            11 -> SharedEventHolder()
            12 ->
                {
                    val context = scope.androidContext()
                    NetworkMonitor(context)
                }
            13 ->
                {
                    val logger: AppLogger = scope.get()
                    MvAppFactory()
                }
            14 -> SchedulerOptions(0)
            // Besides being its own definition, this mock is resolved by the fallback branch and
            // passed into RealAIAdapter.
            17 -> MockAIAdapter()
            18 ->
                {
                    val api: NotificationApi = scope.get()
                    RealNotificationAdapter(api)
                }
            19 ->
                {
                    val api: RenderApi = scope.get()
                    RealRenderAdapter(api)
                }
            20 -> ApiClient.retrofit.create(NotificationApi::class.java)
            21 ->
                {
                    val api: UserApi = scope.get()
                    // The arguments are positional, so their order must match RealUserAdapter's
                    // constructor. UserApi, PaymentService, BillingBackend and
                    // BillingPresentationCatalog must each be defined.
                    RealUserAdapter(
                        api,
                        scope.get<PaymentService>(),
                        scope.get<BillingBackend>(),
                        scope.get<BillingPresentationCatalog>(),
                    )
                }
            // Dependencies are resolved by interface type, so whatever definitions are bound to
            // SessionService and UserService at resolution time are injected.
            22 -> ProfileSyncer(scope.get<SessionService>(), scope.get<UserService>())
            23 -> MockReportAdapter()
            24 ->
                {
                    val context = scope.androidContext()
                    RealShareAdapter(context)
                }
            25 ->
                {
                    val api: AgentApi = scope.get()
                    RealTaskCenterAdapter(api)
                }
            26 ->
                {
                    val context = scope.androidContext()
                    // This store and the feedback state store at index 28 are each built from the
                    // Koin-provided Android context alone.
                    SharedPreferencesBriviRenStore(context)
                }
            27 ->
                {
                    val briviRenApi: BriviRenApi = scope.get()
                    // Needs BriviRenApi, AgentApi and CreateRuleApi definitions; a missing one
                    // fails at resolution.
                    RealBriviRenAdapter(briviRenApi, scope.get<AgentApi>(), scope.get<CreateRuleApi>())
                }
            28 ->
                {
                    val context = scope.androidContext()
                    SharedPreferencesFeedbackStateStore(context)
                }
            else ->
                {
                    // RealAIAdapter receives the index 17 MockAIAdapter typed as AIService,
                    // alongside AgentApi. Without those definitions this branch throws at
                    // resolution, and the cast fails if the mock is not an AIService.
                    val api: AgentApi = scope.get()
                    RealAIAdapter(api, scope.get<MockAIAdapter>() as AIService)
                }
        }
}
