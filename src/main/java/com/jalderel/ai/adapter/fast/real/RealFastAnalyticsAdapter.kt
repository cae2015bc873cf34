/*
 * Sends each Fast analytics event to Firebase with sanitized parameters, then passes some of them
 * on to the app analytics service. Only five events are forwarded, each renamed to its app event.
 * The forwarded parameters come from the original map, kept only where toAppAnalyticsParameter
 * gives a counterpart. Workspace-open events also get a fixed source.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsSanitizer
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.google.firebase.analytics.FirebaseAnalytics

internal class RealFastAnalyticsAdapter(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val appAnalytics: AppAnalyticsService,
) : FastAnalyticsService {
    override fun log(event: FastAnalyticsEvent, parameters: Map<FastAnalyticsParameter, Any?>) {
        // sanitize produces the map that toBundle turns into the Firebase Bundle.
        val safe = FastAnalyticsSanitizer.sanitize(event, parameters)
        firebaseAnalytics.logEvent(event.eventName, safe.toBundle())
        // Receives the unsanitized parameters, not the sanitized map sent to Firebase.
        forwardToAppsFlyer(event, parameters)
    }

    /**
     * Forwards the Fast events that have an app analytics counterpart, with
     * the parameters that map to app analytics parameters. Other Fast events
     * are logged to Firebase only.
     */
    private fun forwardToAppsFlyer(
        event: FastAnalyticsEvent,
        parameters: Map<FastAnalyticsParameter, Any?>,
    ) {
        // The else branch returns from the function, so unmapped events skip all of the parameter
        // work below.
        val appEvent = when (event) {
            FastAnalyticsEvent.CREATE_SUBMITTED -> AppAnalyticsEvent.AGENT_CREATE_SUBMITTED
            FastAnalyticsEvent.CREATE_COMPLETED -> AppAnalyticsEvent.AGENT_CREATE_COMPLETED
            FastAnalyticsEvent.CREATE_FAILED -> AppAnalyticsEvent.AGENT_CREATE_FAILED
            FastAnalyticsEvent.WORKSPACE_OPENED -> AppAnalyticsEvent.AGENT_PAGE_VIEW
            FastAnalyticsEvent.FINAL_PREVIEW_READY -> AppAnalyticsEvent.AGENT_FINAL_VIDEO_REACHED
            else -> return
        }
        // Parameters without a counterpart are dropped, while null values are kept. For example,
        // {REQUEST_ID: "r1", STATUS: "ok"} becomes {REQUEST_ID: "r1"}. The copy is made mutable so
        // that SOURCE can be set below.
        val values = parameters.entries
            .mapNotNull { (parameter, value) ->
                parameter.toAppAnalyticsParameter()?.let { it to value }
            }
            .toMap()
            .toMutableMap()
        if (event == FastAnalyticsEvent.WORKSPACE_OPENED) {
            // Replaces any SOURCE value that came in with the event.
            values[AppAnalyticsParameter.SOURCE] = "fast_workspace"
        }
        appAnalytics.log(appEvent, values)
    }
}
