/*
 * Lists the supported app languages, each a language code plus an optional country, and converts
 * between them and java.util.Locale. toLocale builds a Locale from the pair, and fromCode resolves
 * a stored code back to an entry using fallbacks.
 */
package com.jalderel.ai.spec.language

import java.util.Locale

enum class AppLanguage(
    val code: String,
    val country: String = "",
    val displayName: String
) {
    ENGLISH("en", displayName = "English"),
    GERMAN("de", displayName = "Deutsch"),
    SPANISH("es", displayName = "Español"),
    FRENCH("fr", displayName = "Français"),
    HINDI("hi", displayName = "हिंदी"),
    ITALIAN("it", displayName = "Italiano"),
    JAPANESE("ja", displayName = "日本語"),
    KOREAN("ko", displayName = "한국어"),
    PORTUGUESE("pt", displayName = "Português"),
    CHINESE_SIMPLIFIED("zh", displayName = "简体中文"),
    /**
     * Uses the same code as CHINESE_SIMPLIFIED, so only the TW country tells the two apart.
     */
    CHINESE_TRADITIONAL("zh", "TW", "繁體中文");

    /**
     * Derives a Locale for this app language
     */
    fun toLocale(): Locale {
        return if (country.isNotEmpty()) {
            Locale(code, country)
        } else {
            Locale(code)
        }
    }

    companion object {
        /**
         * Creates an AppLanguage from a locale code and optional country.
         */
        fun fromCode(code: String, country: String = ""): AppLanguage {
            // Tries an exact code and country match first, then the first entry with that code,
            // and otherwise ENGLISH. For example, fromCode("zh", "HK") gives CHINESE_SIMPLIFIED
            // because it is declared first.
            return entries.find {
                it.code == code && it.country == country
            } ?: entries.find { it.code == code } ?: ENGLISH
        }
    }
}
