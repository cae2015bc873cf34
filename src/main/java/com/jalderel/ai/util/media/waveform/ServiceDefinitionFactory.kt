/*
 * Serves as one two-argument function object whose index picks among unrelated behaviours, so a
 * single class can stand in for many small callbacks. Indexes 0 and 1 create a holder when none is
 * given and count one more user, and 2 counts one fewer and returns null once none remain. Index 3
 * draws a small progress indicator inside composition, and 4 and 5 fold coroutine context elements
 * into a string or a merged context. The rest build adapters, mostly from a Koin scope passed as
 * the first argument. The file-wide suppression lets case 5 build CombinedContext, which the
 * standard library keeps internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jalderel.ai.util.media.waveform

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.di.FastAgentDiagnosticLoggerB as DanceFastAgentDiagnosticLogger
import app.di.FastAgentDiagnosticLoggerA as StoryboardFastAgentDiagnosticLogger
import app.music.PopoverStyle

import com.jalderel.ai.adapter.agent.real.RealAgentSessionAdapter
import com.jalderel.ai.adapter.agent.real.RealChatStreamAdapter
import com.jalderel.ai.adapter.fast.real.RealFastAgentAdapter
import com.jalderel.ai.adapter.fast.real.RealFastChatAttachmentUploadAdapter
import com.jalderel.ai.adapter.fast.real.RealFastConversationArtifactAdapter
import com.jalderel.ai.adapter.fast.real.RealFastCreateAdapter
import com.jalderel.ai.adapter.fast.real.RealFastCreateAuthorizationAdapter
import com.jalderel.ai.adapter.fast.real.RealFastFinalRenderAdapter
import com.jalderel.ai.adapter.fast.real.RealFastGuideAdapter
import com.jalderel.ai.adapter.fast.real.RealFastMusicSelectionAdapter
import com.jalderel.ai.adapter.fast.real.RealFastMusicUploadAdapter
import com.jalderel.ai.adapter.fast.real.RealFastReferenceAssetAdapter
import com.jalderel.ai.adapter.fast.real.RealFastReferenceGenerationAdapter
import com.jalderel.ai.adapter.fast.real.RealFastReferenceUploadAdapter
import com.jalderel.ai.adapter.fast.real.RealFastReplayAdapter
import com.jalderel.ai.adapter.fast.real.RealFastWorkspaceAdapter
import com.jalderel.ai.adapter.fast.real.SharedPreferencesFastRenderProvenanceStore
import com.jalderel.ai.adapter.fast.real.WebFastCapabilityAdapter
import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AppBffBillingApi
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastConversationArtifactApi
import com.jalderel.ai.network.api.FastCreateApi
import com.jalderel.ai.network.api.FastCreateAuthorizationApi
import com.jalderel.ai.network.api.FastFinalRenderApi
import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.FastMusicApi
import com.jalderel.ai.network.api.FastReplayApi
import com.jalderel.ai.network.api.RealBillingBackend
import com.jalderel.ai.network.api.SunoProxyApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.session.SessionService

import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named

/** Two-argument function whose behaviour is chosen by [index]. */
class ServiceDefinitionFactory(
    val index: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Each branch casts its arguments to the types it needs, so a wrong argument type throws
     * ClassCastException instead of returning. The index is fixed at construction, so one instance
     * always takes the same branch. Any index outside 0 to 28, negative ones included, falls to
     * the last branch.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (index) {
            0 -> {
                // The key is only cast and never read, so it just has to be a String.
                p0 as String
                // A null current value means no lock exists yet, so a fresh one starts with users
                // at 0 and is raised to 1. An existing lock is returned as the same instance with
                // its count raised, so every caller passing it shares one mutex.
                val lock = p1 as GenerationLock? ?: GenerationLock()
                lock.users.incrementAndGet()
                return lock
            }
            1 -> {
                p0 as String
                // This works the same way as case 0 but on a bare counter: null gives a new
                // counter that ends at 1, and an existing one is raised and returned as is.
                val counter = p1 as AtomicInteger? ?: AtomicInteger()
                counter.incrementAndGet()
                return counter
            }
            2 -> {
                p0 as String
                // Unlike cases 0 and 1 this cast is non-null, so calling it with no counter throws
                // instead of creating one.
                val counter = p1 as AtomicInteger
                val remaining = counter.decrementAndGet()
                // For example, a counter at 2 drops to 1 and is returned, while one at 1 drops to
                // 0 and null is returned. A count already at or below 0 also yields null.
                return if (remaining <= 0) null else counter
            }
            3 -> {
                val composer = p0 as Composer
                val changed = p1 as Int
                // When the low two bits of changed equal 2 and the composer is skipping, nothing
                // this group reads has changed, so the whole group is skipped instead of being
                // drawn again.
                if ((changed and 0x3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Both the trace start and the trace end sit behind this check, so the group
                    // is only recorded while a trace is being captured.
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1465660615,
                            changed,
                            -1,
                            "com.jalderel.ai.ui.widgets.popover.ComposableSingletons\$MusicPlatformPopoverKt.lambda\$-1465660615.<anonymous> (MusicPlatformPopover.kt:294)",
                        )
                    }
                    // A composable lambda runs as a (Composer, Int) function, here with this composer.
                    val indicator: @Composable () -> Unit = {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = PopoverStyle.progressColor,
                        strokeWidth = PopoverStyle.progressStrokeWidth.dp,
                    )
                    }
                    // Passing 0 as the changed flags gives the indicator lambda no skip hint, so
                    // its own check fails and the progress indicator is composed whenever this
                    // branch runs.
                    @Suppress("UNCHECKED_CAST")
                    (indicator as (Composer, Int) -> Unit)(composer, 0)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                // The composable path has no value to give, so it returns Unit.
                return kotlin.Unit
            }
            4 -> {
                p0 as String
                p1 as CoroutineContext.Element
                // Joins element descriptions with a comma. For example, an empty string and a Job
                // give the Job's text alone, and "A" with element B gives "A, B".
                return if (p0.isEmpty()) {
                    p1.toString()
                } else {
                    p0 + ", " + p1
                }
            }
            5 -> {
                // Adds an element to a context, keeping the continuation interceptor outermost.
                p0 as CoroutineContext
                p1 as CoroutineContext.Element
                var result: CoroutineContext = p1
                // Removing p1's key first means an element already in p0 under the same key is
                // replaced, not kept twice.
                val minusKey = p0.minusKey(p1.key)
                // If p0 held only that key, p1 alone is the result; for example, a context holding
                // just a name, given a new name, becomes the new name.
                if (minusKey === EmptyCoroutineContext) {
                    result = p1
                } else {
                    val key = ContinuationInterceptor.Key
                    val interceptor = minusKey[key]
                    // With no interceptor, p1 is simply added at the outer end of what remains.
                    if (interceptor == null) {
                        result = CombinedContext(minusKey, p1)
                    } else {
                        val left = minusKey.minusKey(key)
                        if (left === EmptyCoroutineContext) {
                            // If the interceptor was the only thing left, the result is p1 with
                            // the interceptor wrapped around it.
                            result = CombinedContext(p1, interceptor)
                        } else {
                            val withoutDispatcher = CombinedContext(left, p1)
                            // Example: p0 holds a dispatcher and a Job, and p1 is a name. Removing
                            // the name key leaves both, the interceptor is the dispatcher, and
                            // left is the Job. The result is (Job, name) with the dispatcher added
                            // outermost.
                            result = CombinedContext(withoutDispatcher, interceptor)
                        }
                    }
                }
                return result
            }
            6 -> {
                // This branch ignores both arguments and returns a new adapter on every call.
                return WebFastCapabilityAdapter()
            }
            7 -> {
                // Scope lookups like this throw if Koin has no matching definition, so each branch
                // depends on the needed APIs being registered.
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastCreateAdapter(scope.get<FastCreateApi>())
            }
            8 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastCreateAuthorizationAdapter(scope.get<FastCreateAuthorizationApi>())
            }
            9 -> {
                val scope = p0 as org.koin.core.scope.Scope
                // The storyboard qualifier, kind, origin and logger are chosen together here; case
                // 10 builds the same adapter class with the dance counterparts.
                return RealFastAgentAdapter(
                    api = scope.get<FastAgentApi>(named("fastStoryboardAgentApi")),
                    agentKind = FastAgentKind.STORYBOARD,
                    origin = scope.get<FastAgentOriginSet>().storyboard,
                    diagnostics = StoryboardFastAgentDiagnosticLogger,
                )
            }
            10 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastAgentAdapter(
                    api = scope.get<FastAgentApi>(named("fastDanceAgentApi")),
                    agentKind = FastAgentKind.DANCE,
                    origin = scope.get<FastAgentOriginSet>().dance,
                    diagnostics = DanceFastAgentDiagnosticLogger,
                )
            }
            11 -> {
                val scope = p0 as org.koin.core.scope.Scope
                // Cases 11 and 12 share the sensitive upload API and differ only in which agent
                // API they resolve.
                return RealFastChatAttachmentUploadAdapter(
                    uploadApi = scope.get<UploadApi>(named("fastSensitiveUploadApi")),
                    agentApi = scope.get<FastAgentApi>(named("fastStoryboardAgentApi")),
                )
            }
            12 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastChatAttachmentUploadAdapter(
                    uploadApi = scope.get<UploadApi>(named("fastSensitiveUploadApi")),
                    agentApi = scope.get<FastAgentApi>(named("fastDanceAgentApi")),
                )
            }
            13 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastWorkspaceAdapter(
                    api = scope.get<FastAgentApi>(named("fastStoryboardAgentApi")),
                    agentKind = FastAgentKind.STORYBOARD,
                    origin = scope.get<FastAgentOriginSet>().storyboard,
                )
            }
            14 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastReplayAdapter(
                    api = scope.get<FastReplayApi>(),
                    sessionService = scope.get<SessionService>(),
                    storyboardOrigin = scope.get<FastAgentOriginSet>().storyboard,
                )
            }
            15 -> {
                val scope = p0 as org.koin.core.scope.Scope
                // This asks for UploadApi without a qualifier, which is a different definition
                // from the fastSensitiveUploadApi used by the other upload branches.
                return RealChatStreamAdapter(
                    client = scope.get<AgentApiClient>(),
                    uploadApi = scope.get<UploadApi>(),
                )
            }
            16 -> {
                // Both arguments are ignored; a service proxy is made from the shared billing
                // Retrofit instance on each call.
                val retrofit = BillingApiClient.retrofit
                return retrofit.create(AppBffBillingApi::class.java)
            }
            17 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastWorkspaceAdapter(
                    api = scope.get<FastAgentApi>(named("fastDanceAgentApi")),
                    agentKind = FastAgentKind.DANCE,
                    origin = scope.get<FastAgentOriginSet>().dance,
                )
            }
            18 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastReferenceGenerationAdapter(
                    api = scope.get<FastAgentApi>(named("fastStoryboardAgentApi")),
                    agentKind = FastAgentKind.STORYBOARD,
                    origin = scope.get<FastAgentOriginSet>().storyboard,
                )
            }
            19 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastReferenceGenerationAdapter(
                    api = scope.get<FastAgentApi>(named("fastDanceAgentApi")),
                    agentKind = FastAgentKind.DANCE,
                    origin = scope.get<FastAgentOriginSet>().dance,
                )
            }
            20 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastConversationArtifactAdapter(scope.get<FastConversationArtifactApi>())
            }
            21 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastMusicSelectionAdapter(
                    api = scope.get<FastMusicApi>(),
                    userAssetApi = scope.get<UserAssetApi>(),
                    sunoProxyApi = scope.get<SunoProxyApi>(),
                )
            }
            22 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastMusicUploadAdapter(
                    uploadApi = scope.get<UploadApi>(named("fastSensitiveUploadApi")),
                    musicSelectionService = scope.get<FastMusicSelectionService>(),
                )
            }
            23 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastReferenceUploadAdapter(
                    uploadApi = scope.get<UploadApi>(named("fastSensitiveUploadApi")),
                )
            }
            24 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastReferenceAssetAdapter(
                    userAssetApi = scope.get<UserAssetApi>(),
                )
            }
            25 -> {
                val scope = p0 as org.koin.core.scope.Scope
                // This needs an Android context to have been registered with Koin, since the store
                // is built from it.
                return SharedPreferencesFastRenderProvenanceStore(scope.androidContext())
            }
            26 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastFinalRenderAdapter(scope.get<FastFinalRenderApi>())
            }
            27 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealBillingBackend(scope.get<AppBffBillingApi>())
            }
            28 -> {
                val scope = p0 as org.koin.core.scope.Scope
                return RealAgentSessionAdapter(scope.get<AgentApi>())
            }
            else -> {
                // This branch catches every unlisted index, so p0 must still be a Scope or the
                // cast throws.
                val scope = p0 as org.koin.core.scope.Scope
                return RealFastGuideAdapter(scope.get<FastGuideApi>())
            }
        }
    }
}
