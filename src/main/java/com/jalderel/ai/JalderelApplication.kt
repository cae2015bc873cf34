/*
 * Sets up process-wide services when the app starts. It initializes Firebase crash reporting and
 * the Koin graph, then installs three API clients whose token, language and device providers read
 * the injected services. It also registers lifecycle trackers, configures audio focus for previews
 * and the global Coil image loader, and launches background jobs on one application scope. The
 * injected properties resolve lazily through Koin, so startKoin has to run before any of them is
 * read; the onUnauthorized handler shared by two clients couples them to the same session and
 * event flow.
 */
package com.jalderel.ai

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.provider.Settings
import android.util.Log
import app.player.state.AudioPreviewPool
import app.sizing.SizeClampInterceptor
import app.state.SharedEventHolder
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.BriviRenApiClient
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.util.session.ProfileSyncer
import app.cache.onbeat.OnbeatCacheStore
import network.NetworkMonitor
import com.jalderel.ai.spec.event.AppEvent
import com.jalderel.ai.spec.event.LogoutReason
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.spec.session.SessionService
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.apienv.ApiEnvStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.context.startKoin
import watermark.logging.EventTraceLogger
import watermark.logging.WireLogRepository
import kotlin.jvm.internal.Ref

class JalderelApplication : Application() {

    private val languageService: LanguageService by inject()

    val sessionService: SessionService by inject()

    internal val creditsService: ProfileSyncer by inject()

    internal val discoverService: DiscoverService by inject()

    internal val billingService: BillingService by inject()

    internal val musicService: MusicService by inject()

    internal val onbeatCacheStore: OnbeatCacheStore by inject()

    private val apiConfig: ApiEnvStore by inject()

    private val eventPublisher: SharedEventHolder by inject()

    private val briviRenService: BriviRenService by inject()

    internal val networkService: NetworkMonitor by inject()

    private val environmentConfig: ApiEnvStore by inject()

    internal val analyticsService: AppAnalyticsService by inject()

    /**
     * Application-scoped coroutine scope.
     * Uses SupervisorJob so failures in one child don't cancel others.
     * Runs on the immediate main dispatcher unless a launch overrides it.
     */
    private val appScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )

    override fun onCreate() {
        super.onCreate()

        // Disable HTTP logging
        ApiClient.enableHttpLogging(false)

        // Each init is wrapped on its own, so a Firebase failure is swallowed and startup
        // continues, and enabling collection is still attempted if initializeApp threw.
        runCatching {
            FirebaseApp.initializeApp(this)
        }
        runCatching {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }

        // The first read of an injected property, analyticsService on the next step, must come
        // after this call.
        startKoin(AppModuleProvider.create { this@JalderelApplication })

        // Initialize analytics
        analyticsService.initialize()

        // Register page view tracking lifecycle callbacks
        registerActivityLifecycleCallbacks(PageViewTracker(this))

        // The repository comes from the Koin scope and is stored in the static
        // EventTraceLogger.logger field, where code outside injection can reach it.
        val eventTraceLogger = getKoinScope().get<WireLogRepository>()
        EventTraceLogger.logger = eventTraceLogger

        // Configure API clients with environment-specific base URL
        val apiBaseUrl = environmentConfig.getSelected().baseUrl

        // Shared by both API clients: drop the session and announce the logout
        val onUnauthorized = {
            if (sessionService.getAccessTokenSync() != null) {
                // This only runs while a token is present, so a 401 with no token clears nothing
                // and emits no event; tryEmit does not suspend, and if the flow has no room the
                // event is dropped rather than retried.
                sessionService.clearSession()
                eventPublisher.eventFlow.tryEmit(AppEvent.UserLoggedOut(LogoutReason.SessionExpired))
            }
        }

        // The providers are lambdas, so the client re-reads the token, language code and
        // ANDROID_ID on each call to them, and a later login or language switch needs no
        // reinstall.
        ApiClient.install(
            cacheDir,
            apiBaseUrl,
            tokenProvider = { sessionService.getAccessTokenSync() },
            languageProvider = {
                languageService.currentLanguage.value.code
            },
            deviceNumberProvider = { Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) },
            onUnauthorized = onUnauthorized,
            onForbidden = {
                if (sessionService.getAccessTokenSync() != null) {
                    Log.w(
                        "CreditsFlow",
                        "403 received → refresh credits/membership (no session clear)",
                    )
                    // A 403 keeps the session and reruns SessionInitializer on appScope, so on the
                    // main dispatcher, to refresh credits and membership.
                    appScope.launch {
                        SessionInitializer.run(this@JalderelApplication)
                    }
                }
            }
        )

        // This shares the base URL and 401 handling with ApiClient but gets no cache directory,
        // device-number provider or 403 hook.
        BillingApiClient.install(
            apiBaseUrl,
            tokenProvider = { sessionService.getAccessTokenSync() },
            languageProvider = {
                languageService.currentLanguage.value.code
            },
            onUnauthorized = onUnauthorized
        )

        // This client only receives its own base URL from the same selected environment.
        BriviRenApiClient.install(environmentConfig.getSelected().briviRenBaseUrl)

        // Foreground activity count shared with the billing lifecycle callbacks
        val billingForegroundActivityCount = Ref.IntRef()
        // The counter is a mutable int box created here and owned by the tracker; nothing else in
        // this method reads it.
        registerActivityLifecycleCallbacks(
            BillingForegroundTracker(
                foregroundCount = billingForegroundActivityCount,
                application = this@JalderelApplication
            )
        )

        // Main.immediate runs the collector inline up to its first suspension when already on the
        // main thread.
        appScope.launch {
            NavigationStateCollector.run(this@JalderelApplication)
        }

        // Start synchronizing cache metadata in background
        appScope.launch(Dispatchers.IO) {
            FontPreloader.run(this@JalderelApplication)
        }

        // Force the language service to be created
        languageService

        // One-time audio focus setup for previews
        if (AudioPreviewPool.appContext == null) {
            val appContext: Context? = applicationContext
            AudioPreviewPool.appContext = appContext
            AudioPreviewPool.audioManager =
                appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // Runs once per process because of the null check. The request asks for transient
            // focus that lets other audio duck, and with willPauseWhenDucked false the system may
            // lower preview volume itself instead of calling the listener to pause.
            AudioPreviewPool.focusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    .setOnAudioFocusChangeListener(AudioPreviewPool.focusChangeListener)
                    .setWillPauseWhenDucked(false)
                    .build()
        }

        // 检查并清理之前注册的工作数据
        appScope.launch(Dispatchers.IO) {
            StartupCacheCleanup.run(this@JalderelApplication)
        }

        // Image loader configuration
        val httpCache = Cache(File(cacheDir, "image_http_cache"), 256L * 1024 * 1024)
        // This OkHttp client serves only image loading, with a 256 MiB HTTP cache in
        // image_http_cache that is separate from Coil's 512 MiB disk cache in image_cache.
        val okHttp = OkHttpClient.Builder()
            .cache(httpCache)
            .build()
        // Memory cache is capped at 25% of the app's available memory with strong references kept,
        // and each loaded image crossfades over 200 ms.
        val loader = ImageLoader.Builder(this@JalderelApplication)
            .components {
                add(SizeClampInterceptor())
            }
            .memoryCache {
                MemoryCache.Builder(this@JalderelApplication)
                    .maxSizePercent(0.25)
                    .strongReferencesEnabled(true)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(File(cacheDir, "image_cache"))
                    .maxSizeBytes(512L * 1024 * 1024)
                    .build()
            }
            .okHttpClient(okHttp)
            .networkCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .crossfade(200)
            .build()
        // Registering it globally makes every Coil request in the app use this loader.
        Coil.setImageLoader(loader)

        // Only for a signed-in user
        if (sessionService.getAccessTokenSync() != null) {
            // The token is checked once at startup, so a login later in the process does not start
            // this job.
            appScope.launch {
                RefreshSessionJob(this@JalderelApplication).run()
            }
        }

        // Plain Main dispatches instead of running inline, so this starts only after onCreate
        // returns.
        appScope.launch(Dispatchers.Main) {
            WebViewDestroyer.run(this@JalderelApplication)
        }

        // Prefetch effects list in background
        appScope.launch(Dispatchers.IO) {
            // The prefetches run as separate children, so a failure in one does not cancel the
            // other.
            EffectPrefetchJob(this@JalderelApplication).run()
        }

        // Prefetch Trending Songs in background
        appScope.launch(Dispatchers.IO) {
            PrefetchTrendingSongsJob(this@JalderelApplication).run()
        }
    }
}
