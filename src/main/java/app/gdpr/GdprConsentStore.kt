/*
 * Exposes GDPR consent as a read-only StateFlow, seeded once from preferences. Both flags default
 * to false when unset.
 */
package app.gdpr

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** GDPR 동의 상태를 Flow 로 제공합니다. */
class GdprConsentStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("jalderel_gdpr", Context.MODE_PRIVATE)

    /**
     * Nothing in this class updates state after construction, so later preference writes do not
     * reach the flow.
     */
    private val state = MutableStateFlow(
        ConsentState(
            crashlyticsAllowed = prefs.getBoolean("gdpr_crashlytics", false),
            marketingAllowed = prefs.getBoolean("gdpr_marketing", false),
        ),
    )

    val consentFlow: StateFlow<ConsentState> = state.asStateFlow()
}
