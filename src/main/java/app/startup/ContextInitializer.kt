/*
 * Serves three roles around one stored Context. It exposes the context as a value, builds
 * MediaCodec adapters, and starts background work. createAdapter picks a synchronous or an
 * asynchronous adapter from the API level and, between API 28 and 30, a TV-screen system feature.
 * initialize hands a SharedRunnable to a one-thread executor. buildGraph wires a fixed graph of
 * providers and bindings into a LoadResult, and it needs a non-null context.
 */
package app.startup

import android.content.Context

import androidx.media3.exoplayer.SharedRunnable
import androidx.recyclerview.widget.FourSlotBinding

import app.activity.ActivityBackHandler
import app.bridge.FastCreativeBriefSectionBinding
import app.codec.CodecAdapter
import app.codec.CodecAdapterFactory
import app.codec.CodecConfiguration
import app.compat.CompatWrapper
import app.coroutines.CoroutineUtils
import app.di.CachingProvider
import app.di.InstanceProvider
import app.factory.ContextFactory
import app.common.MultiHolder
import app.loader.BackgroundLoader
import app.media.TrackTypes
import app.welratra.MvAppFactory
import app.provider.ValueProvider
import app.scheduler.SchedulerOptions
import app.track.SubtitleTrack
import app.util.ArrayUtils
import app.util.Logger
import app.util.NamedThreadFactory
import com.jalderel.ai.feature.auth.PlayerCache

import java.io.IOException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ContextInitializer : ValueProvider, CodecAdapterFactory, BackgroundLoader {
    /**
     * This stays null after the no-argument constructor or when null is passed in. buildGraph then
     * throws, and createAdapter falls back to the synchronous adapter below API 31.
     */
    @JvmField
    var context: Context? = null

    /**
     * marker is ignored; only the context is stored.
     */
    constructor(context: Context?, marker: Char) {
        this.context = context
    }

    /**
     * Kind 5 stores the application context, and every other kind stores the context as given.
     */
    constructor(context: Context, kind: Int) {
        this.context = when (kind) {
            2 -> context
            5 -> context.applicationContext
            else -> context
        }
    }

    constructor()

    override fun initialize(callback: CoroutineUtils) {
        val threadFactory = NamedThreadFactory("EmojiCompatInitializer", 1)
        // Core size 0, a maximum of 1 and an unbounded deque mean at most one worker thread. Extra
        // tasks queue behind it, and the thread ends after 15 idle seconds.
        val executor = ThreadPoolExecutor(
            0,
            1,
            15,
            TimeUnit.SECONDS,
            LinkedBlockingDeque(),
            threadFactory,
        )
        executor.allowCoreThreadTimeOut(true)
        // Passes this instance, the callback and the executor itself with kind 8; what runs is
        // decided by SharedRunnable.
        executor.execute(
            SharedRunnable(
                this,
                callback,
                executor,
                8,
            ),
        )
    }

    /**
     * Steps read back fields of result assigned earlier, such as contextProvider, contextFactory,
     * idleStatus and playerCache. Each assignment must therefore stay ahead of its first read.
     */
    fun buildGraph(): LoadResult {
        val appContext = context
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val result = LoadResult()

        result.idleStatus = CachingProvider.of(IdleStatus.INSTANCE)

        val contextProvider = InstanceProvider(appContext)
        result.contextProvider = contextProvider

        val compatWrapper = CompatWrapper(contextProvider, 26)
        result.playerCache = CachingProvider.of(PlayerCache(15, contextProvider, false, compatWrapper))

        val providedContext = result.contextProvider
        result.contextFactory = ContextFactory(providedContext, 1)

        // This provider is used only as an input to sharedCache below.
        val cachedFactory = CachingProvider.of(ContextFactory(providedContext, 0))

        val contextFactory = result.contextFactory
        // The same sharedCache object is handed to several consumers below, in more than one
        // argument slot of some of them.
        val sharedCache = CachingProvider.of(
            PlayerCache(24, contextFactory, false, cachedFactory)
        )
        result.sharedCache = sharedCache

        val mvAppFactory = MvAppFactory()
        val graphContext = result.contextProvider
        val briefBinding = FastCreativeBriefSectionBinding(graphContext, sharedCache, mvAppFactory, 17)

        val idleStatus = result.idleStatus
        val playerCache = result.playerCache

        val subtitleTrack = SubtitleTrack(idleStatus, playerCache, briefBinding, sharedCache, sharedCache, 2)

        val backHandler = ActivityBackHandler(
            graphContext, playerCache, sharedCache, briefBinding, idleStatus, sharedCache, sharedCache, 4
        )
        val statusBinding = FourSlotBinding(idleStatus, sharedCache, briefBinding, sharedCache, 11)
        // The top binding combines the three mid-level objects and is exposed as result.root.
        val rootBinding = FastCreativeBriefSectionBinding(subtitleTrack, backHandler, statusBinding, 6)

        result.root = CachingProvider.of(rootBinding)
        return result
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter {
        // Below API 23, the synchronous adapter is always used.
        return if (ArrayUtils.sdkInt >= 23) {
            // 0: synchronous adapter; otherwise asynchronous (always from API 31, or on Amazon TV devices from API 28)
            val asyncMode = if (ArrayUtils.sdkInt >= 31) {
                1
            } else {
                val appContext = context
                // A missing context means the TV-screen feature cannot be checked, so the
                // synchronous adapter is used.
                if (appContext == null ||
                    ArrayUtils.sdkInt < 28 ||
                    !appContext.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")
                ) 0 else 2
            }
            if (asyncMode != 0) {
                // The track type comes from the format's MIME type and is used both for the log
                // message and for the adapter.
                val trackType = TrackTypes.fromMimeType(configuration.format.mimeType)
                Logger.info(
                    "Creating an asynchronous MediaCodec adapter for track type " +
                            ArrayUtils.trackTypeName(trackType),
                )
                MultiHolder(trackType).createAdapter(configuration)
            } else {
                SchedulerOptions(0).createAdapter(configuration)
            }
        } else {
            SchedulerOptions(0).createAdapter(configuration)
        }
    }

    /**
     * Returns the stored context, which may be null.
     */
    override fun getContext(): Any? {
        return context
    }
}
