package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.language.AppLanguage

/** One row of the language list: the language and whether it is the one in use. */
data class SettingsItem(val language: AppLanguage, val selected: Boolean)
