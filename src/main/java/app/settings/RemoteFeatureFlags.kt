/*
 * Holds per-flag boolean overrides and a force-update flag as state flows, starting empty and
 * false, beside a RemoteConfigService, and maps four short feature keys to feature-prefixed module
 * names.
 */
package app.settings

import com.jalderel.ai.spec.config.RemoteConfigService

class RemoteFeatureFlags(
    private val remoteConfigService: RemoteConfigService,
) {

    private val _overrides = kotlinx.coroutines.flow.MutableStateFlow<Map<String, Boolean>>(emptyMap())

    private val _forceUpdate = kotlinx.coroutines.flow.MutableStateFlow(false)

    companion object {
        @JvmField
        val featureModules = mapOf(
            "mv_agent" to "feature_mv_agent",
            "music_cover" to "feature_music_cover",
            "video_2_music" to "feature_video_2_music",
            "onbeat_effects" to "feature_onbeat_effects",
        )
    }
}
