/*
 * Declares the Koin bindings for adapters, fake adapters, Retrofit API interfaces and a message
 * parser in two forms: a module of lazily built singletons, and a function that returns the same
 * constructors one by one by index. Constructor arguments come from get(), so Koin resolves each
 * by parameter type, or by a named qualifier where two bindings share a type. The two forms must
 * stay in step: each of the 30 module bindings has one index, 0 through 28 plus the else branch,
 * in an order unlike the module's.
 */
package app.di

import com.jalderel.ai.adapter.agent.real.RealStructuredMessageParser
import com.jalderel.ai.adapter.auth.real.RealAuthAdapter
import com.jalderel.ai.adapter.create.real.RealCreateRuleAdapter
import com.jalderel.ai.adapter.discover.real.RealDiscoverAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastAgentAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastChatAttachmentUploadAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastConversationArtifactAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastCreateAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastCreateAuthorizationAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastFinalAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastFinalRenderAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastGuideAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastMusicSelectionAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastMusicUploadAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastPromptAutocompleteAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastPromptEnhancementAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastReferenceGenerationAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastReferenceUploadAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastWorkspaceAdapter
import com.jalderel.ai.adapter.fast.real.RealFastAnalyticsAdapter
import com.jalderel.ai.adapter.fast.real.RealFastFinalAdapter
import com.jalderel.ai.adapter.fast.real.RealFastPromptAutocompleteAdapter
import com.jalderel.ai.adapter.fast.real.RealFastPromptEnhancementAdapter
import com.jalderel.ai.adapter.music.real.RealMusicAdapter
import com.jalderel.ai.adapter.payment.RealPaymentAdapter
import com.jalderel.ai.adapter.payment.RealPlayBillingGateway
import com.jalderel.ai.adapter.upload.real.RealUploadAdapter
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastCreateApi
import com.jalderel.ai.network.api.FastCreateAuthorizationApi
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each single builds its instance on first request and returns that same instance afterward, so
 * the order of definitions here does not affect resolution.
 */
fun AdapterFactory(): Module = module {
    single { RealAuthAdapter(get(), get(), get(), get(), get()) }
    single { RealPaymentAdapter(get()) }
    single { RealPlayBillingGateway(androidContext()) }
    single { RealDiscoverAdapter(get()) }
    single { RealMusicAdapter(get()) }
    // Real and fake prompt adapters are both registered, each under its own class type, so a
    // consumer gets one or the other by the type it asks for.
    single { RealFastPromptEnhancementAdapter(api = get()) }
    single { FakeFastPromptEnhancementAdapter() }
    single { RealFastPromptAutocompleteAdapter(api = get()) }
    single { FakeFastPromptAutocompleteAdapter() }
    single { FakeFastCreateAuthorizationAdapter() }
    // Retrofit generates the API implementation from the interface, and it is built once and
    // shared like the adapters.
    single { ApiClient.retrofit.create(FastCreateAuthorizationApi::class.java) }

    single { RealUploadAdapter(get(), get()) }
    single { RealCreateRuleAdapter(api = get()) }

    single { FakeFastAgentAdapter() }
    single { FakeFastCreateAdapter() }
    single { ApiClient.retrofit.create(FastCreateApi::class.java) }
    single { FakeFastWorkspaceAdapter() }
    single { FakeFastMusicSelectionAdapter() }
    single { FakeFastMusicUploadAdapter() }
    single { FakeFastReferenceUploadAdapter() }
    single { FakeFastReferenceGenerationAdapter() }
    single { FakeFastChatAttachmentUploadAdapter() }
    single { FakeFastFinalAdapter() }
    single { FakeFastFinalRenderAdapter() }
    single { FakeFastGuideAdapter() }
    single { FakeFastConversationArtifactAdapter() }
    single { RealStructuredMessageParser() }

    // Storyboard and dance final adapters share one type; qualifiers keep them apart.
    single(named(FastAgentKind.STORYBOARD)) {
        // Arguments are the API found under the string qualifier, two more type-resolved
        // dependencies, the kind, and the storyboard origin from the shared FastAgentOriginSet; a
        // missing named binding fails at first resolution.
        RealFastFinalAdapter(
            get(named("fastStoryboardAgentApi")),
            get(),
            get(),
            FastAgentKind.STORYBOARD,
            get<FastAgentOriginSet>().storyboard,
        )
    }
    single(named(FastAgentKind.DANCE)) {
        // Same construction with the dance API, kind and origin, so callers must ask with
        // named(FastAgentKind.DANCE) to get this one.
        RealFastFinalAdapter(
            get(named("fastDanceAgentApi")),
            get(),
            get(),
            FastAgentKind.DANCE,
            get<FastAgentOriginSet>().dance,
        )
    }
    single {
        // androidContext() works only if the container was started with an Android context, and
        // FirebaseAnalytics.getInstance returns the app-wide analytics object for that context.
        RealFastAnalyticsAdapter(
            firebaseAnalytics = FirebaseAnalytics.getInstance(androidContext()),
            appAnalytics = get(),
        )
    }
}

/**
 * The definition KoinModuleDispatchLambda registers under each index: the bindings of the module
 * above, one by one, for registration under their service types.
 */
fun AdapterFactory(index: Int): Definition<Any> = {
    when (index) {
        // Each call runs the matching constructor anew; whether the result is cached depends on
        // how the caller registers the definition.
        0 -> RealFastPromptEnhancementAdapter(api = get())
        1 -> RealFastPromptAutocompleteAdapter(api = get())
        // Indices 2 and 3 build the two RealFastFinalAdapter variants, matching the qualified
        // singles above argument for argument.
        2 -> RealFastFinalAdapter(get(named("fastStoryboardAgentApi")), get(), get(), FastAgentKind.STORYBOARD, get<FastAgentOriginSet>().storyboard)
        3 -> RealFastFinalAdapter(get(named("fastDanceAgentApi")), get(), get(), FastAgentKind.DANCE, get<FastAgentOriginSet>().dance)
        4 -> RealFastAnalyticsAdapter(firebaseAnalytics = FirebaseAnalytics.getInstance(androidContext()), appAnalytics = get())
        5 -> FakeFastCreateAdapter()
        6 -> FakeFastCreateAuthorizationAdapter()
        7 -> FakeFastAgentAdapter()
        8 -> ApiClient.retrofit.create(FastCreateApi::class.java)
        9 -> FakeFastChatAttachmentUploadAdapter()
        10 -> RealStructuredMessageParser()
        11 -> FakeFastWorkspaceAdapter()
        12 -> FakeFastReferenceGenerationAdapter()
        13 -> FakeFastReferenceUploadAdapter()
        14 -> FakeFastConversationArtifactAdapter()
        15 -> FakeFastMusicSelectionAdapter()
        16 -> FakeFastMusicUploadAdapter()
        17 -> FakeFastFinalRenderAdapter()
        18 -> FakeFastGuideAdapter()
        19 -> ApiClient.retrofit.create(FastCreateAuthorizationApi::class.java)
        20 -> FakeFastFinalAdapter()
        21 -> FakeFastPromptEnhancementAdapter()
        22 -> RealAuthAdapter(get(), get(), get(), get(), get())
        23 -> FakeFastPromptAutocompleteAdapter()
        24 -> RealUploadAdapter(get(), get())
        25 -> RealDiscoverAdapter(get())
        26 -> RealMusicAdapter(get())
        27 -> RealCreateRuleAdapter(api = get())
        // Index 28 is the last explicit case; index 29, and any other value including negatives,
        // falls to else and builds RealPlayBillingGateway.
        28 -> RealPaymentAdapter(get())
        else -> RealPlayBillingGateway(androidContext())
    }
}
