/*
 * Defines the app's navigation destinations as one sealed hierarchy: argument-free screens are
 * singleton data objects, while screens that need identifiers or options are data classes whose
 * fields carry them, so routes with equal arguments compare equal.
 */
package com.jalderel.ai.spec.route

sealed class Route {
    data object Home : Route()

    data object Login : Route()

    data class BriviRenTask(val flowUuid: String) : Route()

    /**
     * Only flowUuid and agentType are required; mode and createType default to null, so callers
     * may omit them.
     */
    data class ResumeAgentSession(
        val flowUuid: String,
        val agentType: String,
        val mode: String? = null,
        val createType: String? = null,
    ) : Route()

    data class WorkDetail(val workId: String, val createType: String) : Route()

    data class SongDetail(val songId: String) : Route()

    data object MusicAnalysis : Route()

    /**
     * Both parameters default to null, so MvAgentCreate() with no arguments is a valid route.
     */
    data class MvAgentCreate(
        val musicId: String? = null,
        val createProduct: String? = null,
    ) : Route()

    data object VideoClips : Route()

    data object ReferenceImages : Route()

    data object StyleFramework : Route()

    data object InputAnalysis : Route()
    data object ScenePlanning : Route()
    data object ShotPlanning : Route()
    data object Storyboard : Route()
    data object FinalVideo : Route()

    /**
     * A null templateId is the default, so this route can be built without a template.
     */
    data class OnbeatCreate(val templateId: String? = null) : Route()

    data object Discover : Route()
    data object Profile : Route()
    data object Inbox : Route()
    data object Settings : Route()

    data object Subscription : Route()

    data object PricingPro : Route()
    data object PricingUltimate : Route()
    data object PricingBasic : Route()
    data object PricingCreator : Route()

    data object CreditTopUp : Route()

    data object CreditHistory : Route()
}
