/*
 * Feeds the activity's fast capability stream into a FastCapabilitiesCollector, suspending while
 * collection runs.
 */
package com.jalderel.ai.feature.create.mvagent

internal suspend fun observeCapabilities(activity: MvAgentActivity) {
    activity.fastCapabilityService.value
        .observe()
        .collect(FastCapabilitiesCollector(activity))
}
