package com.jalderel.ai

import com.jalderel.ai.spec.language.LanguageService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of LanguageService from the application's scope.
class LanguageServiceProvider(private val application: JalderelApplication) : Function0<LanguageService> {
    /**
     * Resolved through Koin on each invoke; this provider holds no instance.
     */
    override fun invoke(): LanguageService = application.getKoinScope().get<LanguageService>()
}
