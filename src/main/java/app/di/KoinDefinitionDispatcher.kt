/*
 * Builds the objects of one Koin module from a single numeric id. Each KoinDefinitionDispatcher
 * instance holds a fixed id, and Koin calls invoke with the resolving Scope, which the when maps
 * to one constructor. Most branches pull their dependencies from that same scope with scope.get,
 * so the ids form a graph: for example, id 16 needs the signer of id 15, which in turn needs the
 * token provider of id 14. Android-bound objects take the application context from androidContext,
 * so the module must be loaded only after that context is set. The params argument is never read.
 */
package app.di

import com.jalderel.ai.adapter.analytics.AppsFlyerAnalyticsAdapter
import com.jalderel.ai.adapter.config.LocalRemoteConfigAdapter
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mvagent.AgentServices
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import com.jalderel.ai.feature.create.mvagent.PromptEnhancer
import com.jalderel.ai.feature.create.mvagent.character.CharacterImageStager
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerViewModel
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerViewModel
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputViewModel
import com.jalderel.ai.feature.create.briviren.BriviRenCreator
import com.jalderel.ai.feature.create.briviren.BriviRenImageUploader
import com.jalderel.ai.spec.agent.AgentSessionService
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.FeedbackService
import com.jalderel.ai.spec.agent.StructuredMessageParser
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.config.RemoteConfigService
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetService
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.upload.UploadService
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.ui.widgets.music.MusicStaging
import com.jalderel.ai.ui.widgets.music.UsedTracksStore
import com.jalderel.ai.util.media.waveform.CachedWaveformService
import com.jalderel.ai.util.session.ProfileSyncer
import com.jalderel.ai.util.session.SessionServiceImpl
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import app.cache.onbeat.OnbeatCacheStore
import app.binding.SharedPrefsPendingTaskRegistry
import app.gdpr.GdprConsentStore
import app.navigation.Navigator
import network.ProfileCache
import network.NetworkMonitor
import app.settings.AppInitializer
import app.settings.FeatureRegistry
import app.settings.RemoteFeatureFlags
import app.settings.SharedPrefsLanguageService
import clock.DefaultClock
import config.apienv.ApiEnvStore
import watermark.logging.AppLogger

// Each id selects one Koin definition of this module.
class KoinDefinitionDispatcher(val id: Int) : Function2<Scope, ParametersHolder, Any> {
    /**
     * Returns Any so that one class can serve every definition in the module. Every branch builds
     * a fresh object on each call, except id 28, which hands back whatever the scope resolves for
     * SharedPrefsLanguageService.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Any id outside 0 to 28, including a negative one, falls through to the else branch and
        // yields an AppInitializer instead of raising an error.
        return when (id) {
            0 -> OnbeatEffectInputViewModel(
                scope.get<AIService>(),
                scope.get<DiscoverService>(),
                scope.get<ProfileSyncer>()
            )

            1 -> {
                // Two services of the same FastAgentService type are told apart only by the named
                // qualifier "fastDanceAgentService"; the unqualified get returns the default
                // binding.
                val agentServices = AgentServices(
                    scope.get<FastAgentService>(),
                    scope.get<FastAgentService>(qualifier = named("fastDanceAgentService"))
                )
                // The coordinator receives agentServices::serviceFor as a bound function
                // reference, so it picks between the two agent services at each call rather than
                // holding either one directly. Each coordinator also gets its own CoroutineScope
                // on Dispatchers.IO, and the SupervisorJob keeps one failed child coroutine from
                // cancelling its siblings.
                MvAgentCreateCoordinator(
                    scope.get<FastCreateService>(),
                    agentServices::serviceFor,
                    scope.get<FastMusicSelectionService>(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    scope.get<FastAnalyticsService>(),
                    scope.get<FastRenderProvenanceStore>()
                )
            }

            // The only dependency is the prompt enhancement service, so this definition resolves
            // as long as that service is bound in the scope.
            2 -> PromptEnhancer(
                scope.get<FastPromptEnhancementService>()
            )

            3 -> CharacterImageStager(
                context = scope.androidContext()
            )

            4 -> BriviRenImageUploader(
                scope.androidContext(),
                scope.get<UploadService>()
            )

            // Needs a BriviRenImageUploader definition in the same module graph, which id 4
            // provides.
            5 -> BriviRenCreator(
                scope.get<BriviRenService>(),
                scope.get<BriviRenLocalStore>(),
                scope.get<BriviRenImageUploader>(),
                scope.get<FastCreateAuthorizationService>()
            )

            // Takes the CharacterImageStager built by id 3 from the scope, so both definitions
            // must be in the same graph for this view model to resolve.
            6 -> CharacterPickerViewModel(
                scope.get<FastReferenceUploadService>(),
                scope.get<CharacterImageStager>()
            )

            7 -> FastReferenceAssetPickerViewModel(
                scope.get<FastReferenceAssetService>(),
            )

            // The MusicStaging argument comes from id 12, and the analytics service is the same
            // type that the coordinator of id 1 uses.
            8 -> FastMusicHandoffViewModel(
                scope.get<FastMusicSelectionService>(),
                scope.get<FastMusicUploadService>(),
                scope.get<MusicStaging>(),
                scope.get<FastAnalyticsService>(),
            )

            // All nine collaborators are resolved from the scope at construction time, so if any
            // one of them is missing, this view model cannot be created when it is requested.
            9 -> MvAgentGenerationViewModel(
                scope.get<AIService>(),
                scope.get<ChatStreamService>(),
                scope.get<NetworkMonitor>(),
                scope.get<UserService>(),
                scope.get<AgentSessionService>(),
                scope.get<ProfileSyncer>(),
                scope.get<RenderService>(),
                scope.get<FeedbackService>(),
                scope.get<StructuredMessageParser>()
            )

            10 -> FeatureRegistry()
            // Like ids 3, 12, 14, 17 to 21, 23 and 27, this needs only the application context
            // from androidContext.
            11 -> CachedWaveformService(
                context = scope.androidContext()
            )

            12 -> MusicStaging(
                context = scope.androidContext()
            )

            13 -> Navigator()
            // This is the first link of the auth chain 14 → 15 → 16, in which each constructor
            // takes the object built by the id before it.
            14 -> AuthTokenProvider(
                context = scope.androidContext()
            )

            15 -> AuthRequestSigner(
                scope.get<AuthTokenProvider>()
            )

            16 -> SessionServiceImpl(
                scope.get<AuthRequestSigner>()
            )

            17 -> SharedPrefsPendingTaskRegistry(
                context = scope.androidContext()
            )

            18 -> ProfileCache(
                context = scope.androidContext()
            )

            19 -> UsedTracksStore(
                context = scope.androidContext()
            )

            20 -> OnbeatCacheStore(
                context = scope.androidContext()
            )

            21 -> ApiEnvStore(
                context = scope.androidContext()
            )

            22 -> DefaultClock()
            23 -> GdprConsentStore(
                context = scope.androidContext()
            )

            // The context is read from androidContext once here for the adapter, and again below
            // when FirebaseAnalytics.getInstance is called.
            24 -> {
                val context = scope.androidContext()
                val sessionService = scope.get<SessionService>()
                // The selected environment name is tested with a case-sensitive contains on
                // "staging": "staging-eu" gives false and so staging, while "Staging" or "prod"
                // gives true and so production.
                val isProduction = !scope.get<ApiEnvStore>().getSelected().getName().contains("staging")

                // Apart from the context, the session service and the environment string derived
                // above, every argument is a fixed value written here, so changing any of them
                // means editing this branch.
                AppsFlyerAnalyticsAdapter(
                    context = context,
                    devKey = "YOUR_APPSFLYER_DEV_KEY",
                    sessionService = sessionService,
                    appVersion = "0.1.6",
                    appBuild = 52,
                    distribution = "play",
                    environment = if (isProduction) "production" else "staging",
                    debug = false,
                    firebaseAnalytics = FirebaseAnalytics.getInstance(scope.androidContext())
                )
            }

            25 -> LocalRemoteConfigAdapter()
            // Wraps whatever RemoteConfigService the scope provides. The shown code does not tie
            // that service to the LocalRemoteConfigAdapter of id 25.
            26 -> RemoteFeatureFlags(
                scope.get<RemoteConfigService>()
            )

            27 -> SharedPrefsLanguageService(
                context = scope.androidContext()
            )

            // No object is built here. The branch returns the scope's SharedPrefsLanguageService
            // from id 27, exposed under the LanguageService type, so both definitions hand out one
            // instance whenever id 27 is registered to share it.
            28 -> scope.get<SharedPrefsLanguageService>() as LanguageService
            else -> {
                // Dependencies of the initializer: config center, feature registry,
                // GDPR consent manager, language manager and logger.
                scope.get<RemoteFeatureFlags>()
                scope.get<FeatureRegistry>()
                scope.get<GdprConsentStore>()
                scope.get<SharedPrefsLanguageService>()
                scope.get<AppLogger>()
                val initializer = AppInitializer()
                CoroutineScope(SupervisorJob() + Dispatchers.IO)
                initializer
            }
        }
    }

}
