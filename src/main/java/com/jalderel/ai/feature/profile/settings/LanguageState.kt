package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.language.AppLanguage

/** The languages the app offers and the one in use. */
data class LanguageState(val languages: List<AppLanguage>, val current: AppLanguage)
