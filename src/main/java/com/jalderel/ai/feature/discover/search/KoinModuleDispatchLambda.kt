/*
 * Maps one integer, fixed at construction, to one of many small behaviours behind a single (Any?)
 * -> Any? function. Some indices are helpers: they toggle a feed item's like state, set kotlinx
 * JSON builder options, format bytes as hex, test text for blankness, build an ImageView, or draw
 * a three-sided popover border. The highest indices instead fill a Koin Module, registering
 * singles and factories whose builders are numbered instances of other dispatcher classes, cast to
 * the type they are registered under. The argument type depends on the index, so the caller must
 * pass the type that index expects.
 */
package com.jalderel.ai.feature.discover.search

import android.content.Context
import android.widget.ImageView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import config.apienv.ApiEnvStore
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import app.cache.onbeat.OnbeatCacheStore
import clock.DefaultClock
import network.ProfileCache
import app.di.AdapterFactory
import app.di.FeedbackPaymentDefinitionFactory
import app.di.KoinDefinitionDispatcher
import app.di.ModuleDefinitions
import app.di.SingleDefinitionFactory
import app.gdpr.GdprConsentStore
import watermark.logging.AppLogger
import watermark.logging.WireLogRepository
import app.welratra.MvAppFactory
import navigation.NavigatorHolder
import network.NetworkMonitor
import scheduler.SchedulerOptions
import app.settings.AppInitializer
import app.settings.FeatureRegistry
import app.settings.RemoteFeatureFlags
import app.settings.SharedPrefsLanguageService
import app.state.SharedEventHolder
import app.music.PopoverStyle
import com.jalderel.ai.adapter.ai.mock.MockAIAdapter
import com.jalderel.ai.adapter.fast.real.FastRetrofitFactory
import com.jalderel.ai.adapter.fast.real.FastWebRetrofitFactory
import com.jalderel.ai.adapter.payment.PendingBillingStore
import com.jalderel.ai.adapter.payment.PlayBillingGateway
import com.jalderel.ai.adapter.push.FcmPushAdapter
import com.jalderel.ai.feature.auth.AuthStateHolder
import com.jalderel.ai.feature.auth.PlayerCache
import com.jalderel.ai.feature.auth.google.GoogleSignInHelper
import com.jalderel.ai.feature.create.fast.agent.AgentRepository
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.fast.workspace.FastClipboardService
import com.jalderel.ai.feature.create.fast.workspace.FastRecordingService
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import com.jalderel.ai.feature.create.mvagent.PromptEnhancer
import com.jalderel.ai.feature.create.mvagent.character.CharacterImageStager
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerViewModel
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerViewModel
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputViewModel
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.feature.create.briviren.BriviRenCreator
import com.jalderel.ai.feature.create.briviren.BriviRenImageUploader
import cache.TaskCenterCache
import com.jalderel.ai.feature.home.FeedItem
import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.JalderelApi
import com.jalderel.ai.network.BriviRenApiClient
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AppBffBillingApi
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.CreateRuleApi
import com.jalderel.ai.network.api.DiscoverApi
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastConversationArtifactApi
import com.jalderel.ai.network.api.FastCreateApi
import com.jalderel.ai.network.api.FastCreateAuthorizationApi
import com.jalderel.ai.network.api.FastFinalRenderApi
import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.FastMusicApi
import com.jalderel.ai.network.api.FastPromptAutocompleteApi
import com.jalderel.ai.network.api.FastPromptEnhancementApi
import com.jalderel.ai.network.api.FastReplayApi
import com.jalderel.ai.network.api.FastReplayTransportContract
import com.jalderel.ai.network.api.FeedbackValidateApi
import com.jalderel.ai.network.api.MusicApi
import com.jalderel.ai.network.api.NotificationApi
import com.jalderel.ai.network.api.PaymentApi
import com.jalderel.ai.network.api.BriviRenApi
import com.jalderel.ai.network.api.BriviRenMapper
import com.jalderel.ai.network.api.RealBillingBackend
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.SunoProxyApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.network.sse.FastAgentSseDecoder
import com.jalderel.ai.network.sse.FastPromptEnhancementSseDecoder
import com.jalderel.ai.network.sse.SSEStreamDecoder
import com.jalderel.ai.spec.agent.AgentSessionService
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.FeedbackService
import com.jalderel.ai.spec.agent.FeedbackStateStore
import com.jalderel.ai.spec.agent.StructuredMessageParser
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.ReportService
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.auth.AuthService
import com.jalderel.ai.spec.config.RemoteConfigService
import com.jalderel.ai.spec.create.CreateRuleService
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.download.DownloadService
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactService
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastJsonValue
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.final_.FastRenderIdentityCalculator
import com.jalderel.ai.spec.fast.final_.canonicalJson
import com.jalderel.ai.spec.fast.guide.FastGuideService
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import com.jalderel.ai.spec.fast.replay.FastReplayService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.notification.NotificationService
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.push.PushService
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.share.ShareService
import com.jalderel.ai.spec.task.PendingTaskRegistry
import com.jalderel.ai.spec.task.TaskCenterService
import com.jalderel.ai.spec.upload.UploadService
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.ui.widgets.music.MusicStaging
import com.jalderel.ai.ui.widgets.music.UsedTracksStore
import com.jalderel.ai.util.media.waveform.ServiceDefinitionFactory
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.serialization.json.JsonBuilder
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import app.compat.CompatWrapper
import coil.disk.DiskCache
import com.jalderel.ai.cache.CacheConfig
import com.jalderel.ai.cache.CardPlayerController
import com.jalderel.ai.cache.PlayerDriver
import com.jalderel.ai.cpsm.adapter.AssetFetcher
import com.jalderel.ai.cpsm.adapter.DiskCacheHolder
import java.io.File
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext

/** Anonymous-lambda dispatcher; the id is the single constructor value. */
@Suppress("UNCHECKED_CAST")
class KoinModuleDispatchLambda(val caseIndex: Int) : (Any?) -> Any? {
    /**
     * Every branch first casts value to the type its index needs, so a mismatched argument throws
     * ClassCastException at that cast instead of yielding null. Indices 0 to 28 each have a
     * branch; any other index, negative or above 28, falls to the else branch and registers the
     * create beans. Branches that only act return Unit, so every branch still produces a value of
     * the declared Any? result.
     */
    override fun invoke(value: Any?): Any? = when (caseIndex) {
        // Index 0 ignores its argument and returns Unit; index 19 behaves the same way.
        0 -> Unit
        // Flips the like flag and moves the counter one step with it. Example: liked with
        // likeCount 5 becomes unliked with 4; unliked with 0 becomes liked with 1. No lower bound
        // is applied, so a liked item whose count is already 0 comes out with -1.
        1 -> {
            val item = value as FeedItem
            val liked = item.isLiked
            var count = item.likeCount
            val nowLiked = !liked
            // The test uses the old flag: removing a like decrements, adding one increments.
            if (liked) {
                count--
            } else {
                count++
            }
            // The returned item is whatever FeedItem.withLikeState builds from the item, the new
            // count and the new flag; this branch only reads the input's fields.
            FeedItem.withLikeState(item, count, nowLiked)
        }
        // Index 2 repeats index 1 step for step, so both indices give the same result for the same
        // item.
        2 -> {
            val item = value as FeedItem
            val liked = item.isLiked
            var count = item.likeCount
            val nowLiked = !liked
            if (liked) {
                count--
            } else {
                count++
            }
            FeedItem.withLikeState(item, count, nowLiked)
        }
        // Cases 3 to 15 and 24 apply one client's or decoder's Json settings to a JsonBuilder and
        // return Unit. Cases 5 and 10 take an Interceptor and a BillingProduct instead, so
        // callers must pass those types for those indices.
        3 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }
        4 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; encodeDefaults = true }
        // Returns a Boolean, true only when the interceptor is an HttpLoggingInterceptor, rather
        // than configuring anything.
        5 -> (value as Interceptor) is HttpLoggingInterceptor
        // With explicitNulls off, null properties are left out of encoded output, and an absent
        // nullable field decodes as null.
        6 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
        7 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; encodeDefaults = true }
        // Only unknown keys are relaxed; encodeDefaults keeps its default of false, so a property
        // still equal to its default is left out of encoded output.
        8 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        9 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; encodeDefaults = true }
        // Builds a one-line text for a billing product. Example: productId p1, storeProductId s1,
        // productType T, basePlan b1 and offer o1 give p1{store=s1,type=T,basePlan=b1,offer=o1};
        // any null field is printed as the word null by string templating.
        10 -> (value as BillingProduct).run { "$productId{store=$storeProductId,type=$productType,basePlan=$googleBasePlanId,offer=$googleOfferId}" }
        11 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        12 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        13 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        14 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        // Same as index 3 without encodeDefaults: unknown keys are skipped and null or invalid
        // values for defaulted non-null fields are coerced to the defaults, but defaults are left
        // out of encoded output.
        15 -> (value as JsonBuilder).run { ignoreUnknownKeys = true; coerceInputValues = true }
        // Serialises the whole value through canonicalJson; unlike index 17, an object keeps its
        // braces.
        16 -> (value as FastJsonValue).canonicalJson()
        // Renders one map entry as an object member: the entry becomes a one-key ObjectValue, is
        // serialised canonically, and the outer braces are stripped, leaving just the key and
        // value text. removeSurrounding strips only when the text both starts with { and ends with
        // }; otherwise the text passes through unchanged.
        17 -> FastJsonValue.ObjectValue(mapOf((value as Map.Entry<String, FastJsonValue>).toPair())).canonicalJson().removeSurrounding("{", "}")
        // Masking with 0xff maps the signed byte into 0..255 before formatting, so -1 gives ff and
        // 10 gives 0a; unmasked, -1 would reach the formatter as the Int -1 and print as ffffffff.
        18 -> "%02x".format((value as Byte).toInt() and 0xff)
        19 -> Unit
        // Whitespace-only text counts as empty: "  " gives false, " a " gives true.
        20 -> {
            val text = value as String
            text.trim().isNotEmpty()
        }
        // Matches index 18 without an explicit mask: the Byte reaches the formatter boxed as a
        // Byte, and for %x the Java formatter adds 256 to a negative byte, so -1 still prints as
        // ff.
        21 -> {
            // Two-digit lowercase hex of one byte.
            "%02x".format(value as Byte)
        }
        22 -> {
            val context = value as Context
            val view = ImageView(context)
            // CENTER_INSIDE scales the drawable down uniformly until both sides fit and never
            // scales it up, so a small image stays at its own size, centred.
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            view
        }
        23 -> {
            // Draws left, right and bottom borders; the top edge stays open.
            val scope = value as DrawScope
            // The border width is converted to pixels with the scope's density, so the stroke
            // keeps the same physical thickness on any screen.
            val strokeWidth = with(scope) { PopoverStyle.borderWidth.toPx() }
            // A line is painted centred on its path, so each line is inset by half a stroke to
            // keep the whole width inside the bounds. Example: a 4 px stroke gives halfStroke 2;
            // the left line runs at x = 2 and paints from 0 to 4.
            val halfStroke = strokeWidth / 2.0f
            val color = PopoverStyle.borderColor
            scope.drawLine(
                color,
                Offset(halfStroke, 0.0f),
                Offset(halfStroke, scope.size.height),
                strokeWidth
            )
            scope.drawLine(
                color,
                Offset(scope.size.width - halfStroke, 0.0f),
                Offset(scope.size.width - halfStroke, scope.size.height),
                strokeWidth
            )
            // The bottom line spans the full width, so its ends overlap the side lines and the
            // lower corners come out filled.
            scope.drawLine(
                color,
                Offset(0.0f, scope.size.height - halfStroke),
                Offset(scope.size.width, scope.size.height - halfStroke),
                strokeWidth
            )
            Unit
        }
        // Index 24 matches indices 8 and 11 to 14: only unknown keys are ignored.
        24 -> (value as JsonBuilder).run { ignoreUnknownKeys = true }
        // Index 25 and the indices after it expect a Koin Module and fill it with definitions,
        // returning Unit.
        25 -> registerCoreBeans(value)
        26 -> registerNetworkApis(value)
        27 -> registerPaymentBeans(value)
        28 -> registerServiceBeans(value)
        else -> registerCreateBeans(value)
    }

    /**
     * Registers app-wide singles under their declared types. Each builder is an instance of
     * another dispatcher class, made with a number and cast to the Definition for that type.
     * Registration order does not decide construction order: Koin builds a single when it is first
     * looked up and resolves that single's own dependencies at that point.
     */
    private fun registerCoreBeans(value: Any?): Any? {
        val module = value as Module

        val appInitializerDef = KoinDefinitionDispatcher(29)
        // The generic part of each Definition cast is not checked at runtime. Pairing a builder
        // with the wrong type still registers, and the mismatch appears only when the built
        // instance is used as that type.
        module.single(definition = appInitializerDef as Definition<AppInitializer>)

        val onbeatCacheStoreDef = KoinDefinitionDispatcher(20)
        module.single(definition = onbeatCacheStoreDef as Definition<OnbeatCacheStore>)

        val appLoggerDef = SingleDefinitionFactory(2)
        module.single(definition = appLoggerDef as Definition<AppLogger>)

        val wireLogRepositoryDef = SingleDefinitionFactory(10)
        module.single(definition = wireLogRepositoryDef as Definition<WireLogRepository>)

        val gdprConsentStoreDef = KoinDefinitionDispatcher(23)
        module.single(definition = gdprConsentStoreDef as Definition<GdprConsentStore>)

        val networkMonitorDef = SingleDefinitionFactory(12)
        module.single(definition = networkMonitorDef as Definition<NetworkMonitor>)

        val mvAppFactoryDef = SingleDefinitionFactory(13)
        module.single(definition = mvAppFactoryDef as Definition<MvAppFactory>)

        val schedulerOptionsDef = SingleDefinitionFactory(14)
        module.single(definition = schedulerOptionsDef as Definition<SchedulerOptions>)

        val audioWaveformServiceDef = KoinDefinitionDispatcher(11)
        module.single(definition = audioWaveformServiceDef as Definition<AudioWaveformService>)

        val musicStagingDef = KoinDefinitionDispatcher(12)
        module.single(definition = musicStagingDef as Definition<MusicStaging>)

        val navigatorHolderDef = KoinDefinitionDispatcher(13)
        module.single(definition = navigatorHolderDef as Definition<NavigatorHolder>)

        val authRequestSignerDef = KoinDefinitionDispatcher(15)
        module.single(definition = authRequestSignerDef as Definition<AuthRequestSigner>)

        val authTokenProviderDef = KoinDefinitionDispatcher(14)
        module.single(definition = authTokenProviderDef as Definition<AuthTokenProvider>)

        val sessionServiceDef = KoinDefinitionDispatcher(16)
        module.single(definition = sessionServiceDef as Definition<SessionService>)

        val pendingTaskRegistryDef = KoinDefinitionDispatcher(17)
        module.single(definition = pendingTaskRegistryDef as Definition<PendingTaskRegistry>)

        val profileCacheDef = KoinDefinitionDispatcher(18)
        module.single(definition = profileCacheDef as Definition<ProfileCache>)

        val usedTracksStoreDef = KoinDefinitionDispatcher(19)
        module.single(definition = usedTracksStoreDef as Definition<UsedTracksStore>)

        val sharedEventHolderDef = SingleDefinitionFactory(11)
        module.single(definition = sharedEventHolderDef as Definition<SharedEventHolder>)

        val defaultClockDef = KoinDefinitionDispatcher(22)
        module.single(definition = defaultClockDef as Definition<DefaultClock>)

        val apiEnvStoreDef = KoinDefinitionDispatcher(21)
        module.single(definition = apiEnvStoreDef as Definition<ApiEnvStore>)

        val appAnalyticsServiceDef = KoinDefinitionDispatcher(24)
        module.single(definition = appAnalyticsServiceDef as Definition<AppAnalyticsService>)

        val remoteConfigServiceDef = KoinDefinitionDispatcher(25)
        module.single(definition = remoteConfigServiceDef as Definition<RemoteConfigService>)

        val featureRegistryDef = KoinDefinitionDispatcher(10)
        module.single(definition = featureRegistryDef as Definition<FeatureRegistry>)

        val remoteFeatureFlagsDef = KoinDefinitionDispatcher(26)
        module.single(definition = remoteFeatureFlagsDef as Definition<RemoteFeatureFlags>)

        // Koin keys definitions by their declared type, so LanguageService and
        // SharedPrefsLanguageService are two entries, each built once by its own builder.
        val languageServiceDef = KoinDefinitionDispatcher(28)
        module.single(definition = languageServiceDef as Definition<LanguageService>)

        val sharedPrefsLanguageServiceDef = KoinDefinitionDispatcher(27)
        module.single(definition = sharedPrefsLanguageServiceDef as Definition<SharedPrefsLanguageService>)

        val downloadServiceDef = SingleDefinitionFactory(0)
        module.single(definition = downloadServiceDef as Definition<DownloadService>)

        val jalderelApiDef = SingleDefinitionFactory(1)
        module.single(definition = jalderelApiDef as Definition<JalderelApi>)

        val agentApiClientDef = SingleDefinitionFactory(3)
        module.single(definition = agentApiClientDef as Definition<AgentApiClient>)

        val fcmPushAdapterDef = SingleDefinitionFactory(4)
        module.single(definition = fcmPushAdapterDef as Definition<FcmPushAdapter>)

        val pushServiceDef = SingleDefinitionFactory(5)
        module.single(definition = pushServiceDef as Definition<PushService>)

        val authStateHolderDef = SingleDefinitionFactory(7)
        module.single(definition = authStateHolderDef as Definition<AuthStateHolder>)

        val playerCacheDef = SingleDefinitionFactory(6)
        module.single(definition = playerCacheDef as Definition<PlayerCache>)

        val googleSignInHelperDef = SingleDefinitionFactory(8)
        module.single(definition = googleSignInHelperDef as Definition<GoogleSignInHelper>)

        // The fast workspace host injects these two.
        module.single { FastRecordingService() }
        // androidContext() returns the Context handed to Koin at start-up; if Koin was started
        // without one, building this single throws.
        module.single { FastClipboardService(androidContext()) }
        return Unit
    }

    /**
     * Registers PaymentService, PlayBillingGateway, PendingBillingStore,
     * BillingPresentationCatalog and BillingService, all as singles, so whatever state each holds
     * is shared by every consumer for the container's life.
     */
    private fun registerPaymentBeans(value: Any?): Any? {
        val module = value as Module

        val paymentServiceDef = AdapterFactory(28)
        module.single(definition = paymentServiceDef as Definition<PaymentService>)

        val playBillingGatewayDef = AdapterFactory(29)
        module.single(definition = playBillingGatewayDef as Definition<PlayBillingGateway>)

        val pendingBillingStoreDef = ModuleDefinitions(1)
        module.single(definition = pendingBillingStoreDef as Definition<PendingBillingStore>)

        val billingPresentationCatalogDef = ModuleDefinitions(2)
        module.single(definition = billingPresentationCatalogDef as Definition<BillingPresentationCatalog>)

        val billingServiceDef = ModuleDefinitions(3)
        module.single(definition = billingServiceDef as Definition<BillingService>)
        return Unit
    }

    /**
     * Registers the create-flow beans, mixing scopes: factory builds a new instance on every
     * lookup, while single keeps one instance for the container's life.
     */
    private fun registerCreateBeans(value: Any?): Any? {
        val module = value as Module

        val agentRepositoryDef = ModuleDefinitions(27)
        // AgentRepository is a factory, so two consumers never receive the same repository
        // instance.
        module.factory(definition = agentRepositoryDef as Definition<AgentRepository>)

        val mvAgentCreateCoordinatorDef = KoinDefinitionDispatcher(1)
        // Every consumer gets the same coordinator for as long as the container lives. The same
        // holds for PromptEnhancer and BriviRenImageUploader below.
        module.single(definition = mvAgentCreateCoordinatorDef as Definition<MvAgentCreateCoordinator>)

        val promptEnhancerDef = KoinDefinitionDispatcher(2)
        module.single(definition = promptEnhancerDef as Definition<PromptEnhancer>)

        val characterImageStagerDef = KoinDefinitionDispatcher(3)
        // CharacterImageStager and BriviRenCreator are factories. BriviRenImageUploader below is a
        // single, so every creator that asks for an uploader gets the same one.
        module.factory(definition = characterImageStagerDef as Definition<CharacterImageStager>)

        val briviRenCreatorDef = KoinDefinitionDispatcher(5)
        module.factory(definition = briviRenCreatorDef as Definition<BriviRenCreator>)

        val briviRenImageUploaderDef = KoinDefinitionDispatcher(4)
        module.single(definition = briviRenImageUploaderDef as Definition<BriviRenImageUploader>)
        // The create tab's last task-center page, one for the app.
        module.single { TaskCenterCache() }

        // View models here are plain factory definitions, so every resolution builds a new object.
        val characterPickerViewModelDef = KoinDefinitionDispatcher(6)
        module.factory(definition = characterPickerViewModelDef as Definition<CharacterPickerViewModel>)

        val fastReferenceAssetPickerViewModelDef = KoinDefinitionDispatcher(7)
        module.factory(definition = fastReferenceAssetPickerViewModelDef as Definition<FastReferenceAssetPickerViewModel>)

        val fastMusicHandoffViewModelDef = KoinDefinitionDispatcher(8)
        module.factory(definition = fastMusicHandoffViewModelDef as Definition<FastMusicHandoffViewModel>)

        val mvAgentGenerationViewModelDef = KoinDefinitionDispatcher(9)
        module.factory(definition = mvAgentGenerationViewModelDef as Definition<MvAgentGenerationViewModel>)

        val fastAgentSessionViewModelDef = ModuleDefinitions(28)
        module.factory(definition = fastAgentSessionViewModelDef as Definition<FastAgentSessionViewModel>)

        val onbeatGenerationViewModelDef = ModuleDefinitions(29)
        module.factory(definition = onbeatGenerationViewModelDef as Definition<OnbeatGenerationViewModel>)

        // Index numbers belong to each dispatcher class separately: KoinDefinitionDispatcher(0)
        // here is unrelated to this class's own case 0.
        val onbeatEffectInputViewModelDef = KoinDefinitionDispatcher(0)
        module.factory(definition = onbeatEffectInputViewModelDef as Definition<OnbeatEffectInputViewModel>)

        // The onbeat template list's card players: pool of 10, memory tier of 50 entries (CompatWrapper 19),
        // 200 MB disk tier, network downloads into the cache folder (CacheConfig's values).
        module.single {
            // Both folders sit under the app's cache directory, which Android may clear when
            // storage runs low, so cached clips and temporary downloads can be gone on a later
            // launch.
            val cacheDir = androidContext().cacheDir
            // The fetcher gets a new OkHttpClient built here rather than one resolved from the
            // container, so settings registered elsewhere for HTTP do not reach these downloads.
            CardPlayerController(
                CacheConfig(),
                PlayerDriver(androidContext()),
                CompatWrapper(19),
                DiskCacheHolder(DiskCache.Builder().directory(File(cacheDir, "card_player_cache")).maxSizeBytes(200_000_000L).build()),
                AssetFetcher(OkHttpClient(), File(cacheDir, "card_player_tmp")),
            )
        }
        return Unit
    }

    /**
     * Registers the network API singles. Most types have one unqualified definition; UploadApi
     * also has a named one, and FastAgentApi is registered only under names.
     */
    private fun registerNetworkApis(value: Any?): Any? {
        val module = value as Module

        // The builder class and index for each type are fixed only by these lines, so moving a
        // registration means keeping its builder and index with it.
        val discoverApiDef = SingleDefinitionFactory(9)
        module.single(definition = discoverApiDef as Definition<DiscoverApi>)

        val musicApiDef = ModuleDefinitions(7)
        module.single(definition = musicApiDef as Definition<MusicApi>)

        val uploadApiDef = ModuleDefinitions(18)
        module.single(definition = uploadApiDef as Definition<UploadApi>)
        // The qualifier lets a second UploadApi sit beside the unqualified one. A plain lookup of
        // UploadApi returns the unqualified instance; only a lookup with
        // named("fastSensitiveUploadApi") returns this one, so the string must match exactly at
        // both ends.
        val fastUploadApisQualifier = named("fastSensitiveUploadApi")
        val fastUploadApiDef = ModuleDefinitions(20)
        module.single(fastUploadApisQualifier, definition = fastUploadApiDef as Definition<UploadApi>)

        val createRuleApiDef = ModuleDefinitions(21)
        module.single(definition = createRuleApiDef as Definition<CreateRuleApi>)

        val agentApiDef = ModuleDefinitions(22)
        module.single(definition = agentApiDef as Definition<AgentApi>)

        val briviRenApiDef = ModuleDefinitions(23)
        module.single(definition = briviRenApiDef as Definition<BriviRenApi>)

        val renderApiDef = ModuleDefinitions(24)
        module.single(definition = renderApiDef as Definition<RenderApi>)

        val authApiDef = ModuleDefinitions(25)
        module.single(definition = authApiDef as Definition<AuthApi>)

        val userApiDef = ModuleDefinitions(26)
        module.single(definition = userApiDef as Definition<UserApi>)

        val notificationApiDef = SingleDefinitionFactory(20)
        module.single(definition = notificationApiDef as Definition<NotificationApi>)

        val paymentApiDef = FeedbackPaymentDefinitionFactory(1)
        module.single(definition = paymentApiDef as Definition<PaymentApi>)

        val appBffBillingApiDef = ServiceDefinitionFactory(16)
        module.single(definition = appBffBillingApiDef as Definition<AppBffBillingApi>)

        val billingBackendDef = ServiceDefinitionFactory(27)
        module.single(definition = billingBackendDef as Definition<BillingBackend>)

        val fastCreateApiDef = AdapterFactory(8)
        module.single(definition = fastCreateApiDef as Definition<FastCreateApi>)

        val fastCreateAuthorizationApiDef = AdapterFactory(19)
        module.single(definition = fastCreateAuthorizationApiDef as Definition<FastCreateAuthorizationApi>)

        val fastConversationArtifactApiDef = ModuleDefinitions(0)
        module.single(definition = fastConversationArtifactApiDef as Definition<FastConversationArtifactApi>)

        val fastFinalRenderApiDef = ModuleDefinitions(4)
        module.single(definition = fastFinalRenderApiDef as Definition<FastFinalRenderApi>)

        val fastGuideApiDef = ModuleDefinitions(5)
        module.single(definition = fastGuideApiDef as Definition<FastGuideApi>)

        val fastMusicApiDef = ModuleDefinitions(6)
        module.single(definition = fastMusicApiDef as Definition<FastMusicApi>)

        val userAssetApiDef = ModuleDefinitions(8)
        module.single(definition = userAssetApiDef as Definition<UserAssetApi>)

        val fastWebRetrofitFactoryDef = ModuleDefinitions(9)
        module.single(definition = fastWebRetrofitFactoryDef as Definition<FastWebRetrofitFactory>)

        val sunoProxyApiDef = ModuleDefinitions(10)
        module.single(definition = sunoProxyApiDef as Definition<SunoProxyApi>)

        val feedbackValidateApiDef = ModuleDefinitions(11)
        module.single(definition = feedbackValidateApiDef as Definition<FeedbackValidateApi>)

        val fastPromptEnhancementApiDef = ModuleDefinitions(12)
        module.single(definition = fastPromptEnhancementApiDef as Definition<FastPromptEnhancementApi>)

        val fastPromptAutocompleteApiDef = ModuleDefinitions(13)
        module.single(definition = fastPromptAutocompleteApiDef as Definition<FastPromptAutocompleteApi>)

        val fastReplayApiDef = ModuleDefinitions(14)
        module.single(definition = fastReplayApiDef as Definition<FastReplayApi>)

        val fastRetrofitFactoryDef = ModuleDefinitions(15)
        module.single(definition = fastRetrofitFactoryDef as Definition<FastRetrofitFactory>)

        val fastAgentOriginSetDef = ModuleDefinitions(16)
        module.single(definition = fastAgentOriginSetDef as Definition<FastAgentOriginSet>)
        // FastAgentApi has no unqualified definition in this module; both instances are named, so
        // a consumer must ask for fastStoryboardAgentApi or fastDanceAgentApi, and a plain lookup
        // of FastAgentApi finds neither.
        val fastAgentApisQualifier = named("fastStoryboardAgentApi")
        val fastAgentApiDef = ModuleDefinitions(17)
        module.single(fastAgentApisQualifier, definition = fastAgentApiDef as Definition<FastAgentApi>)
        val fastDanceAgentApisQualifier = named("fastDanceAgentApi")
        val fastDanceAgentApiDef = ModuleDefinitions(19)
        module.single(fastDanceAgentApisQualifier, definition = fastDanceAgentApiDef as Definition<FastAgentApi>)
        return Unit
    }

    /**
     * Registers the service layer in three groups: default implementations under their interfaces,
     * dance variants of five fast services under names beginning with fastDance, and a set of fake
     * fast services under names beginning with fastFake.
     */
    private fun registerServiceBeans(value: Any?): Any? {
        val module = value as Module

        val mockAIAdapterDef = SingleDefinitionFactory(17)
        module.single(definition = mockAIAdapterDef as Definition<MockAIAdapter>)

        val aIServiceDef = SingleDefinitionFactory(29)
        module.single(definition = aIServiceDef as Definition<AIService>)

        val chatStreamServiceDef = ServiceDefinitionFactory(15)
        module.single(definition = chatStreamServiceDef as Definition<ChatStreamService>)

        val agentSessionServiceDef = ServiceDefinitionFactory(28)
        module.single(definition = agentSessionServiceDef as Definition<AgentSessionService>)

        val structuredMessageParserDef = AdapterFactory(10)
        module.single(definition = structuredMessageParserDef as Definition<StructuredMessageParser>)

        val authServiceDef = AdapterFactory(22)
        module.single(definition = authServiceDef as Definition<AuthService>)

        val uploadServiceDef = AdapterFactory(24)
        module.single(definition = uploadServiceDef as Definition<UploadService>)

        val discoverServiceDef = AdapterFactory(25)
        module.single(definition = discoverServiceDef as Definition<DiscoverService>)

        val musicServiceDef = AdapterFactory(26)
        module.single(definition = musicServiceDef as Definition<MusicService>)

        val createRuleServiceDef = AdapterFactory(27)
        module.single(definition = createRuleServiceDef as Definition<CreateRuleService>)

        val notificationServiceDef = SingleDefinitionFactory(18)
        module.single(definition = notificationServiceDef as Definition<NotificationService>)

        val renderServiceDef = SingleDefinitionFactory(19)
        module.single(definition = renderServiceDef as Definition<RenderService>)

        val userServiceDef = SingleDefinitionFactory(21)
        module.single(definition = userServiceDef as Definition<UserService>)

        val profileSyncerDef = SingleDefinitionFactory(22)
        module.single(definition = profileSyncerDef as Definition<ProfileSyncer>)

        val reportServiceDef = SingleDefinitionFactory(23)
        module.single(definition = reportServiceDef as Definition<ReportService>)

        val shareServiceDef = SingleDefinitionFactory(24)
        module.single(definition = shareServiceDef as Definition<ShareService>)

        val taskCenterServiceDef = SingleDefinitionFactory(25)
        module.single(definition = taskCenterServiceDef as Definition<TaskCenterService>)

        val briviRenLocalStoreDef = SingleDefinitionFactory(26)
        module.single(definition = briviRenLocalStoreDef as Definition<BriviRenLocalStore>)

        val briviRenServiceDef = SingleDefinitionFactory(27)
        module.single(definition = briviRenServiceDef as Definition<BriviRenService>)

        val feedbackStateStoreDef = SingleDefinitionFactory(28)
        module.single(definition = feedbackStateStoreDef as Definition<FeedbackStateStore>)

        val feedbackServiceDef = FeedbackPaymentDefinitionFactory(0)
        module.single(definition = feedbackServiceDef as Definition<FeedbackService>)

        val fastCapabilityServiceDef = ServiceDefinitionFactory(6)
        module.single(definition = fastCapabilityServiceDef as Definition<FastCapabilityService>)

        val fastCreateServiceDef = ServiceDefinitionFactory(7)
        module.single(definition = fastCreateServiceDef as Definition<FastCreateService>)

        val fastCreateAuthorizationServiceDef = ServiceDefinitionFactory(8)
        module.single(definition = fastCreateAuthorizationServiceDef as Definition<FastCreateAuthorizationService>)

        val fastAgentServiceDef = ServiceDefinitionFactory(9)
        module.single(definition = fastAgentServiceDef as Definition<FastAgentService>)
        // The dance variant shares its interface with the default above it. Unqualified lookups
        // get the default, and only named("fastDanceAgentService") returns this one; the dance
        // upload, workspace, reference generation and final services follow the same rule.
        val fastDanceAgentServicesQualifier = named("fastDanceAgentService")
        val fastDanceAgentServiceDef = ServiceDefinitionFactory(10)
        module.single(fastDanceAgentServicesQualifier, definition = fastDanceAgentServiceDef as Definition<FastAgentService>)

        val fastChatAttachmentUploadServiceDef = ServiceDefinitionFactory(11)
        module.single(definition = fastChatAttachmentUploadServiceDef as Definition<FastChatAttachmentUploadService>)
        val fastDanceChatAttachmentUploadServicesQualifier = named("fastDanceChatAttachmentUploadService")
        val fastDanceChatAttachmentUploadServiceDef = ServiceDefinitionFactory(12)
        module.single(fastDanceChatAttachmentUploadServicesQualifier, definition = fastDanceChatAttachmentUploadServiceDef as Definition<FastChatAttachmentUploadService>)

        val fastWorkspaceServiceDef = ServiceDefinitionFactory(13)
        module.single(definition = fastWorkspaceServiceDef as Definition<FastWorkspaceService>)

        val fastReplayServiceDef = ServiceDefinitionFactory(14)
        module.single(definition = fastReplayServiceDef as Definition<FastReplayService>)
        // FastReplayService sits between the two workspace registrations but has no dance variant;
        // its single unqualified definition is the only one in this module.
        val fastDanceWorkspaceServicesQualifier = named("fastDanceWorkspaceService")
        val fastDanceWorkspaceServiceDef = ServiceDefinitionFactory(17)
        module.single(fastDanceWorkspaceServicesQualifier, definition = fastDanceWorkspaceServiceDef as Definition<FastWorkspaceService>)

        val fastReferenceGenerationServiceDef = ServiceDefinitionFactory(18)
        module.single(definition = fastReferenceGenerationServiceDef as Definition<FastReferenceGenerationService>)
        val fastDanceReferenceGenerationServicesQualifier = named("fastDanceReferenceGenerationService")
        val fastDanceReferenceGenerationServiceDef = ServiceDefinitionFactory(19)
        module.single(fastDanceReferenceGenerationServicesQualifier, definition = fastDanceReferenceGenerationServiceDef as Definition<FastReferenceGenerationService>)

        val fastConversationArtifactServiceDef = ServiceDefinitionFactory(20)
        module.single(definition = fastConversationArtifactServiceDef as Definition<FastConversationArtifactService>)

        val fastMusicSelectionServiceDef = ServiceDefinitionFactory(21)
        module.single(definition = fastMusicSelectionServiceDef as Definition<FastMusicSelectionService>)

        val fastMusicUploadServiceDef = ServiceDefinitionFactory(22)
        module.single(definition = fastMusicUploadServiceDef as Definition<FastMusicUploadService>)

        val fastReferenceUploadServiceDef = ServiceDefinitionFactory(23)
        module.single(definition = fastReferenceUploadServiceDef as Definition<FastReferenceUploadService>)

        val fastReferenceAssetServiceDef = ServiceDefinitionFactory(24)
        module.single(definition = fastReferenceAssetServiceDef as Definition<FastReferenceAssetService>)

        val fastRenderProvenanceStoreDef = ServiceDefinitionFactory(25)
        module.single(definition = fastRenderProvenanceStoreDef as Definition<FastRenderProvenanceStore>)

        val fastFinalRenderServiceDef = ServiceDefinitionFactory(26)
        module.single(definition = fastFinalRenderServiceDef as Definition<FastFinalRenderService>)

        val fastGuideServiceDef = ServiceDefinitionFactory(29)
        module.single(definition = fastGuideServiceDef as Definition<FastGuideService>)

        val fastPromptEnhancementServiceDef = AdapterFactory(0)
        module.single(definition = fastPromptEnhancementServiceDef as Definition<FastPromptEnhancementService>)

        val fastPromptAutocompleteServiceDef = AdapterFactory(1)
        module.single(definition = fastPromptAutocompleteServiceDef as Definition<FastPromptAutocompleteService>)

        val fastFinalServiceDef = AdapterFactory(2)
        module.single(definition = fastFinalServiceDef as Definition<FastFinalService>)
        val fastDanceFinalServicesQualifier = named("fastDanceFinalService")
        val fastDanceFinalServiceDef = AdapterFactory(3)
        module.single(fastDanceFinalServicesQualifier, definition = fastDanceFinalServiceDef as Definition<FastFinalService>)

        val fastAnalyticsServiceDef = AdapterFactory(4)
        module.single(definition = fastAnalyticsServiceDef as Definition<FastAnalyticsService>)
        // Each fake is a single under its own name and never the unqualified default, so a
        // consumer receives a fake only when it asks by that exact name.
        val fastFakeCreateServicesQualifier = named("fastFakeCreate")
        val fastFakeCreateServiceDef = AdapterFactory(5)
        module.single(fastFakeCreateServicesQualifier, definition = fastFakeCreateServiceDef as Definition<FastCreateService>)
        val fastFakeAuthorizationServicesQualifier = named("fastFakeCreateAuthorization")
        val fastFakeAuthorizationServiceDef = AdapterFactory(6)
        module.single(fastFakeAuthorizationServicesQualifier, definition = fastFakeAuthorizationServiceDef as Definition<FastCreateAuthorizationService>)
        val fastFakeAgentServicesQualifier = named("fastFakeAgent")
        val fastFakeAgentServiceDef = AdapterFactory(7)
        module.single(fastFakeAgentServicesQualifier, definition = fastFakeAgentServiceDef as Definition<FastAgentService>)
        val fastFakeUploadServicesQualifier = named("fastFakeChatAttachmentUpload")
        val fastFakeUploadServiceDef = AdapterFactory(9)
        module.single(fastFakeUploadServicesQualifier, definition = fastFakeUploadServiceDef as Definition<FastChatAttachmentUploadService>)
        val fastFakeWorkspaceServicesQualifier = named("fastFakeWorkspace")
        val fastFakeWorkspaceServiceDef = AdapterFactory(11)
        module.single(fastFakeWorkspaceServicesQualifier, definition = fastFakeWorkspaceServiceDef as Definition<FastWorkspaceService>)
        // Qualifier strings do not always follow the type name: the fake reference generation
        // service is fastFakeReference, and the fake conversation artifact service below is
        // fastFakeArtifacts. Lookups must use these exact strings.
        val fastFakeReferenceGenerationServicesQualifier = named("fastFakeReference")
        val fastFakeReferenceGenerationServiceDef = AdapterFactory(12)
        module.single(fastFakeReferenceGenerationServicesQualifier, definition = fastFakeReferenceGenerationServiceDef as Definition<FastReferenceGenerationService>)
        val fastFakeReferenceUploadServicesQualifier = named("fastFakeReferenceUpload")
        val fastFakeReferenceUploadServiceDef = AdapterFactory(13)
        module.single(fastFakeReferenceUploadServicesQualifier, definition = fastFakeReferenceUploadServiceDef as Definition<FastReferenceUploadService>)
        val fastFakeConversationArtifactServicesQualifier = named("fastFakeArtifacts")
        val fastFakeConversationArtifactServiceDef = AdapterFactory(14)
        module.single(fastFakeConversationArtifactServicesQualifier, definition = fastFakeConversationArtifactServiceDef as Definition<FastConversationArtifactService>)
        val fastFakeMusicSelectionServicesQualifier = named("fastFakeMusicSelection")
        val fastFakeMusicSelectionServiceDef = AdapterFactory(15)
        module.single(fastFakeMusicSelectionServicesQualifier, definition = fastFakeMusicSelectionServiceDef as Definition<FastMusicSelectionService>)
        val fastFakeMusicUploadServicesQualifier = named("fastFakeMusicUpload")
        val fastFakeMusicUploadServiceDef = AdapterFactory(16)
        module.single(fastFakeMusicUploadServicesQualifier, definition = fastFakeMusicUploadServiceDef as Definition<FastMusicUploadService>)
        val fastFakeFinalRenderServicesQualifier = named("fastFakeFinalRender")
        val fastFakeFinalRenderServiceDef = AdapterFactory(17)
        module.single(fastFakeFinalRenderServicesQualifier, definition = fastFakeFinalRenderServiceDef as Definition<FastFinalRenderService>)
        val fastFakeGuideServicesQualifier = named("fastFakeGuide")
        val fastFakeGuideServiceDef = AdapterFactory(18)
        module.single(fastFakeGuideServicesQualifier, definition = fastFakeGuideServiceDef as Definition<FastGuideService>)
        val fastFakeFinalServicesQualifier = named("fastFakeFinal")
        val fastFakeFinalServiceDef = AdapterFactory(20)
        module.single(fastFakeFinalServicesQualifier, definition = fastFakeFinalServiceDef as Definition<FastFinalService>)
        val fastFakePromptEnhancementServicesQualifier = named("fastFakePromptEnhancement")
        val fastFakePromptEnhancementServiceDef = AdapterFactory(21)
        module.single(fastFakePromptEnhancementServicesQualifier, definition = fastFakePromptEnhancementServiceDef as Definition<FastPromptEnhancementService>)
        // Builder numbers in this fake run skip 8, 10, 19 and 22, which this method uses for
        // FastCreateApi and the other registrations elsewhere in this class, so reusing a number
        // here would pair it with a second type.
        val fastFakePromptAutocompleteServicesQualifier = named("fastFakePromptAutocomplete")
        val fastFakePromptAutocompleteServiceDef = AdapterFactory(23)
        module.single(fastFakePromptAutocompleteServicesQualifier, definition = fastFakePromptAutocompleteServiceDef as Definition<FastPromptAutocompleteService>)
        return Unit
    }
}
