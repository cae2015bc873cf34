/*
 * Looks up the final-preview service for the fragment in the Koin root scope and wraps it,
 * together with the fragment's context, in a view-model factory.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.final_.FastFinalService
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

/**
 * Dance agents get the service bound under the fastDanceFinalService name, and every other agent
 * kind gets the unqualified binding.
 */
internal fun FastFinalPreviewFragment.fastFinalService(): FastFinalService =
    getKoin().scopeRegistry.rootScope.get(
        com.jalderel.ai.spec.fast.final_.FastFinalService::class,
        if (agentKind() == FastAgentKind.DANCE) named("fastDanceFinalService") else null,
        null,
    )


internal fun FastFinalPreviewFragment.fastFinalPreviewViewModelFactory(): FastFinalPreviewViewModelFactory =
    FastFinalPreviewViewModelFactory(requireContext(), fastFinalService())
