package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.language.LanguageService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of the host's LanguageService, resolved from the fragment's scope.
class LanguageServiceLookup(
    private val fragment: FastWorkspaceHostFragment,
) : () -> LanguageService {
    /**
     * Resolves on every call, so the fragment's Koin scope must be available whenever this is
     * invoked.
     */
    override fun invoke(): LanguageService =
        fragment.getKoinScope().get<LanguageService>(null, null)
}
