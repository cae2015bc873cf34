package com.jalderel.ai.spec.language

import kotlinx.coroutines.flow.StateFlow

/**
 * App language service interface — business service.
 * Manages the app locale.
 */
interface LanguageService {
    /**
     * Currently selected app language.
     */
    val currentLanguage: StateFlow<AppLanguage>

    /**
     * List supported languages
     */
    fun availableLanguages(): List<AppLanguage>

    /**
     * Switch the app display language.
     */
    fun switchLanguage(language: AppLanguage)
}
