/*
 * Resolves a FastRenderProvenanceStore from the owner fragment's Koin scope on each invocation,
 * with no qualifier or parameters.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import org.koin.android.ext.android.getKoinScope

class FastRenderProvenanceStoreLookup(private val owner: FastWorkspaceHostFragment) : () -> FastRenderProvenanceStore {
    override fun invoke(): FastRenderProvenanceStore {
        return owner.getKoinScope().get<FastRenderProvenanceStore>(null, null)
    }
}
