/*
 * Fixed settings for the fast feature: supported app languages, Firebase as the analytics
 * provider, and parameter names that must not be logged.
 */
package com.jalderel.ai.spec.fast.telemetry

import com.jalderel.ai.spec.language.AppLanguage

internal object FastImplementationContract {
    val supportedLanguages: List<AppLanguage> = listOf(
        AppLanguage.ENGLISH,
        AppLanguage.GERMAN,
        AppLanguage.SPANISH,
        AppLanguage.FRENCH,
        AppLanguage.HINDI,
        AppLanguage.ITALIAN,
        AppLanguage.JAPANESE,
        AppLanguage.KOREAN,
        AppLanguage.PORTUGUESE,
        AppLanguage.CHINESE_SIMPLIFIED,
        AppLanguage.CHINESE_TRADITIONAL,
    )

    val analyticsProvider: FastAnalyticsProvider = FastAnalyticsProvider.FIREBASE

    /**
     * Names of values such as tokens, signed URLs and prompt text that must not appear as
     * analytics parameters.
     */
    val prohibitedParameterNames: Set<String> = setOf(
        "token",
        "fb_user",
        "signed_url",
        "signed_query",
        "prompt",
        "attachment_body",
        "editor_session",
    )
}
