/*
 * Supplies Koin definitions, each a lambda run against a Koin Scope that builds one dependency for
 * the app's graph. Most Retrofit service interfaces are created from the shared ApiClient.retrofit
 * instance, while the fast web APIs and the agent APIs come from a FastWebRetrofitFactory or
 * FastRetrofitFactory that is itself resolved through get, so each factory must be registered
 * alongside the APIs it serves. The billing coordinator, AgentRepository and the two view models
 * are assembled from other registered services. ModuleDefinitions maps an integer index to one of
 * these definitions.
 */
package app.di

import config.apienv.ApiEnvStore
import com.jalderel.ai.R
import com.jalderel.ai.adapter.fast.real.FastRetrofitFactory
import com.jalderel.ai.adapter.fast.real.FastWebRetrofitFactory
import com.jalderel.ai.adapter.payment.AppBffBillingCoordinator
import com.jalderel.ai.adapter.payment.ConfiguredBillingPresentationCatalog
import com.jalderel.ai.adapter.payment.PendingBillingStore
import com.jalderel.ai.adapter.payment.PlayBillingGateway
import com.jalderel.ai.adapter.payment.SharedPreferencesPendingBillingStore
import com.jalderel.ai.feature.create.fast.agent.AgentRepository
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.BriviRenApiClient
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.CreateRuleApi
import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastConversationArtifactApi
import com.jalderel.ai.network.api.FastFinalRenderApi
import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.FastMusicApi
import com.jalderel.ai.network.api.MusicApi
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Retrofit generates the implementation from the interface's annotations on the shared
 * ApiClient.retrofit instance; the other ApiClient.retrofit definitions below use the same
 * pattern.
 */
internal val provideFastGuideApi: Definition<FastGuideApi> = {
    ApiClient.retrofit
        .create(FastGuideApi::class.java)
}

internal val provideFastMusicApi: Definition<FastMusicApi> = {
    ApiClient.retrofit
        .create(FastMusicApi::class.java)
}

internal val provideFastFinalRenderApi: Definition<FastFinalRenderApi> = {
    ApiClient.retrofit
        .create(FastFinalRenderApi::class.java)
}

internal val provideFastConversationArtifactApi: Definition<FastConversationArtifactApi> = {
    ApiClient.retrofit
        .create(FastConversationArtifactApi::class.java)
}

internal val provideMusicApi: Definition<MusicApi> = {
    ApiClient.retrofit
        .create(MusicApi::class.java)
}

/**
 * androidContext() only works when Koin was started with an Android context; otherwise it throws
 * when this runs.
 */
internal val providePendingBillingStore: Definition<PendingBillingStore> = {
    SharedPreferencesPendingBillingStore(androidContext())
}

internal val provideBillingPresentationCatalog: Definition<BillingPresentationCatalog> = {
    ConfiguredBillingPresentationCatalog()
}

/**
 * All seven collaborators are resolved by type from the same scope, so each must be registered in
 * the graph or creating the coordinator fails.
 */
internal val provideAppBffBillingCoordinator: Definition<AppBffBillingCoordinator> = {
    AppBffBillingCoordinator(
        backend = get<BillingBackend>(),
        playGateway = get<PlayBillingGateway>(),
        pendingStore = get<PendingBillingStore>(),
        sessionService = get<SessionService>(),
        sessionRepo = get<ProfileSyncer>(),
        analytics = get<AppAnalyticsService>(),
        presentationCatalog = get<BillingPresentationCatalog>()
    )
}

internal val provideUserAssetApi: Definition<UserAssetApi> = {
    ApiClient.retrofit
        .create(UserAssetApi::class.java)
}

/**
 * If configuredLocalOrigin() returns an origin X, the base URL becomes the plain string
 * concatenation X + "web/", so X needs its own trailing slash; a null origin falls back to the
 * fixed default.
 */
internal val provideFastWebRetrofitFactory: Definition<FastWebRetrofitFactory> = {
    FastWebRetrofitFactory(config.apienv.ApiEnv.configuredLocalOrigin()?.plus("web/") ?: "https://web.example/")
}

/**
 * These are anonymous extension functions instead of typed Definition lambdas, so the bound type
 * is inferred from the factory method's return type; params is ignored, and each call goes through
 * the registered FastWebRetrofitFactory.
 */
internal val provideSunoProxyApi = fun Scope.(params: ParametersHolder) =
    get<FastWebRetrofitFactory>().sunoProxyApi()

internal val provideFeedbackValidateApi = fun Scope.(params: ParametersHolder) =
    get<FastWebRetrofitFactory>().feedbackValidateApi()

internal val providePromptEnhancementApi = fun Scope.(params: ParametersHolder) =
    get<FastWebRetrofitFactory>().promptEnhancementApi()

internal val providePromptAutocompleteApi = fun Scope.(params: ParametersHolder) =
    get<FastWebRetrofitFactory>().promptAutocompleteApi()

internal val provideReplayApi = fun Scope.(params: ParametersHolder) =
    get<FastWebRetrofitFactory>().replayApi()

/**
 * The token and user id are passed as lambdas that look up SessionService each time they are
 * invoked, not once here, so the factory sees the session as it is at request time. Wire logging
 * is off, and a FastAgentOriginSet must be resolvable.
 */
internal val provideFastRetrofitFactory: Definition<FastRetrofitFactory> = {
    FastRetrofitFactory(
        sessionAccessTokenProvider(this),
        sessionUserIdProvider(this),
        get<FastAgentOriginSet>(),
        wireLoggingEnabled = false
    )
}

/**
 * The origin set is read from whatever environment ApiEnvStore reports as current when this
 * definition runs.
 */
internal val provideFastAgentOrigins = fun Scope.(params: ParametersHolder) =
    get<ApiEnvStore>().current().fastAgentOrigins()

/**
 * The storyboard and dance agent APIs come from the same FastRetrofitFactory and differ only in
 * the FastAgentKind passed to agentApi.
 */
internal val provideStoryboardAgentApi = fun Scope.(params: ParametersHolder) =
    get<FastRetrofitFactory>().agentApi(FastAgentKind.STORYBOARD)

internal val provideDanceAgentApi = fun Scope.(params: ParametersHolder) =
    get<FastRetrofitFactory>().agentApi(FastAgentKind.DANCE)

internal val provideUploadApi: Definition<UploadApi> = {
    ApiClient.retrofit
        .create(UploadApi::class.java)
}

// Same API, built without the HTTP logging interceptor.
internal val provideUploadApiWithoutHttpLogging: Definition<UploadApi> = {
    ApiClient.createWithoutHttpLogging(UploadApi::class.java)
}

internal val provideCreateRuleApi: Definition<CreateRuleApi> = {
    ApiClient.retrofit
        .create(CreateRuleApi::class.java)
}

internal val provideAgentApi: Definition<AgentApi> = {
    ApiClient.retrofit
        .create(AgentApi::class.java)
}

/**
 * Uses BriviRenApiClient's own api() rather than ApiClient.retrofit, so it does not share that
 * Retrofit instance's setup.
 */
internal val provideBriviRenApi = fun Scope.(params: ParametersHolder) =
    BriviRenApiClient.api()

internal val provideRenderApi: Definition<RenderApi> = {
    ApiClient.retrofit
        .create(RenderApi::class.java)
}

internal val provideAuthApi: Definition<AuthApi> = {
    ApiClient.retrofit
        .create(AuthApi::class.java)
}

internal val provideUserApi: Definition<UserApi> = {
    ApiClient.retrofit
        .create(UserApi::class.java)
}

/**
 * Picks the agent, workspace and upload services either under a dance qualifier or as the default
 * binding, then wraps them in a fresh AgentRepository owned by this view model. Example: params
 * holding DANCE gives the three fastDance… bindings and preset DANCE; empty params give the
 * default bindings and preset STORYBOARD.
 */
internal val provideFastAgentSessionViewModel: Definition<FastAgentSessionViewModel> = { params ->
    // A missing or unreadable kind parameter falls back to the storyboard agent.
    val requestedPreset = runCatching { params.get<FastAgentKind>() }
        .getOrDefault(FastAgentKind.STORYBOARD)
    val isDance = requestedPreset == FastAgentKind.DANCE
    val agentService = if (isDance) {
        // The qualifier string must match the name the dance service was registered under; a
        // mismatch makes resolution fail when the view model is created.
        get<FastAgentService>(named("fastDanceAgentService"))
    } else {
        get<FastAgentService>()
    }
    val workspaceService = if (isDance) {
        get<FastWorkspaceService>(named("fastDanceWorkspaceService"))
    } else {
        get<FastWorkspaceService>()
    }
    val attachmentUploadService = if (isDance) {
        get<FastChatAttachmentUploadService>(named("fastDanceChatAttachmentUploadService"))
    } else {
        get<FastChatAttachmentUploadService>()
    }
    val conversationArtifactService = get<FastConversationArtifactService>()

    FastAgentSessionViewModel(
        store = AgentRepository(
            agentService = agentService,
            workspaceService = workspaceService,
            chatAttachmentUploadService = attachmentUploadService,
            conversationArtifactService = conversationArtifactService,
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            analyticsService = get<FastAnalyticsService>(),
            diagnosticLogger = { },
            preset = requestedPreset
        )
    )
}

/**
 * The four services are resolved by the constructor's parameter types. The error text is read from
 * resources through the app context once, at creation, so it reflects the locale at that moment.
 */
internal val provideOnbeatGenerationViewModel: Definition<OnbeatGenerationViewModel> = {
    OnbeatGenerationViewModel(
        aiService = get(),
        chatStreamService = get(),
        sessionRepo = get(),
        renderService = get(),
        genericRunErrorMessage = androidContext().getString(R.string.onbeat_generation_generic_error)
    )
}

/**
 * Built like the storyboard path of the session view model but with no preset argument, so preset
 * takes the constructor's default. Each resolution gets its own IO scope backed by a
 * SupervisorJob, so one failed child coroutine does not cancel the others.
 */
internal val provideAgentRepository: Definition<AgentRepository> = {
    AgentRepository(
        agentService = get<FastAgentService>(),
        workspaceService = get<FastWorkspaceService>(),
        chatAttachmentUploadService = get<FastChatAttachmentUploadService>(),
        conversationArtifactService = get<FastConversationArtifactService>(),
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        analyticsService = get<FastAnalyticsService>(),
        diagnosticLogger = { }
    )
}

/** The definition KoinModuleDispatchLambda registers under each index of this file. */
fun ModuleDefinitions(index: Int): Definition<Any?> = when (index) {
    // The order is not grouped by kind; callers rely on these exact numbers, so moving a case
    // changes which definition a given index yields.
    0 -> provideFastConversationArtifactApi
    1 -> providePendingBillingStore
    2 -> provideBillingPresentationCatalog
    3 -> provideAppBffBillingCoordinator
    4 -> provideFastFinalRenderApi
    5 -> provideFastGuideApi
    6 -> provideFastMusicApi
    7 -> provideMusicApi
    8 -> provideUserAssetApi
    9 -> provideFastWebRetrofitFactory
    10 -> provideSunoProxyApi
    11 -> provideFeedbackValidateApi
    12 -> providePromptEnhancementApi
    13 -> providePromptAutocompleteApi
    14 -> provideReplayApi
    15 -> provideFastRetrofitFactory
    16 -> provideFastAgentOrigins
    17 -> provideStoryboardAgentApi
    18 -> provideUploadApi
    19 -> provideDanceAgentApi
    20 -> provideUploadApiWithoutHttpLogging
    21 -> provideCreateRuleApi
    22 -> provideAgentApi
    23 -> provideBriviRenApi
    24 -> provideRenderApi
    25 -> provideAuthApi
    26 -> provideUserApi
    27 -> provideAgentRepository
    // Index 28 is the last explicit case; 29 and any other value, negatives included, fall through
    // to the else branch and yield the Onbeat view model definition.
    28 -> provideFastAgentSessionViewModel
    else -> provideOnbeatGenerationViewModel
}
