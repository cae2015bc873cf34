/*
 * Picks one of three results by the index fixed at construction. Index 0 reads the first argument
 * as a Koin scope and builds RealFeedbackAdapter from four resolved definitions. Index 1 creates a
 * PaymentApi from the shared Retrofit instance. Every other index reads the arguments as a Compose
 * composer and its change flags and returns Unit. The arguments are untyped, so pairing an index
 * with the wrong argument types fails with a ClassCastException at the cast.
 */
package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.jalderel.ai.adapter.agent.real.RealFeedbackAdapter
import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.FeedbackValidateApi
import com.jalderel.ai.network.api.PaymentApi
import com.jalderel.ai.spec.agent.FeedbackStateStore
import demo.ui.DemoScreen
import org.koin.core.scope.Scope

class FeedbackPaymentDefinitionFactory(
    val index: Int,
) : Function2<Any?, Any?, Any> {
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any =
        when (index) {
            0 ->
                {
                    val scope = first as Scope
                    // The OkHttp client is taken from the resolved AgentApiClient rather than
                    // built here. AgentApi, FeedbackValidateApi, AgentApiClient and
                    // FeedbackStateStore must all be defined, or scope.get throws during
                    // resolution.
                    RealFeedbackAdapter(
                        agentApi = scope.get<AgentApi>(),
                        validateApi = scope.get<FeedbackValidateApi>(),
                        okHttpClient = scope.get<AgentApiClient>().getHttpClient(),
                        stateStore = scope.get<FeedbackStateStore>(),
                    )
                }
            1 -> ApiClient.retrofit.create(PaymentApi::class.java)
            else ->
                {
                    // Content of the demo screen; here the arguments are a composer and its change flags.
                    val composer = first as Composer
                    val changed = second as Int
                    // The group is skipped only when the low two bits of changed equal 2 and the
                    // composer reports skipping. For example, changed = 6 gives 6 and 3 = 2, while
                    // changed = 1 gives 1 and never skips.
                    if ((changed and 3) == 2 && composer.skipping) {
                        composer.skipToGroupEnd()
                    } else {
                        // Trace start and end are each guarded by their own check, so events are
                        // recorded only while a trace is in progress.
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1129578057,
                                changed,
                                -1,
                                "com.jalderel.ai.demo.ComposableSingletons\$ComposeDemoActivityKt.lambda\$-1129578057.<anonymous> (ComposeDemoActivity.kt:27)",
                            )
                        }
                        // DemoScreen itself is composed by ComposeDemoActivity's content lambda, which
                        // this branch repeats; a plain function cannot call a composable.
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                    // Returning Unit makes this branch produce a value for the Any return type.
                    Unit
                }
        }
}
