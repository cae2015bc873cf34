/*
 * Stores the chosen app language in private SharedPreferences, mirrors it in a StateFlow and
 * pushes it to AndroidX per-app locales. Construction reads the stored code and country, or else
 * the device default locale, then applies it; switchLanguage writes, updates the flow, then
 * applies again.
 */
package app.settings

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.jalderel.ai.spec.language.AppLanguage
import com.jalderel.ai.spec.language.LanguageService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [LanguageService] 的 SharedPreferences 实现。
 *
 * 启动时先看 SharedPreferences；若无存储值则取设备默认 Locale，并立即应用到 AndroidX per-app locale；
 * [switchLanguage] 同步持久化到 SharedPreferences + 调用 AndroidX per-app locale API。
 */
class SharedPrefsLanguageService(context: Context) : LanguageService {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Declared after prefs because resolveInitialLanguage reads it, and property initializers run
     * in declaration order.
     */
    private val languageState = MutableStateFlow(resolveInitialLanguage())
    override val currentLanguage: StateFlow<AppLanguage> = languageState.asStateFlow()

    /**
     * Runs after languageState is set, so applyLocale reads the resolved language.
     */
    init {
        applyLocale()
    }

    override fun availableLanguages(): List<AppLanguage> = AppLanguage.entries

    /**
     * apply() writes asynchronously, so the flow and locale update before the write reaches disk.
     */
    override fun switchLanguage(language: AppLanguage) {
        prefs.edit()
            .putString(KEY_LANGUAGE, language.code)
            .putString(KEY_COUNTRY, language.country)
            .apply()
        languageState.value = language
        // Bridge to AndroidX per-app locale（同时驱动 `values-xx/strings.xml`）。
        applyLocale()
    }

    private fun resolveInitialLanguage(): AppLanguage {
        val storedLanguage = prefs.getString(KEY_LANGUAGE, null)
        if (storedLanguage != null) {
            // A stored language with no stored country becomes an empty country.
            val storedCountry = prefs.getString(KEY_COUNTRY, "") ?: ""
            val language =
                AppLanguage.fromCode(code = storedLanguage, country = storedCountry)
            return language
        } else {
            // Reached only when no language key is stored, such as on first run.
            val deviceLocale = java.util.Locale.getDefault()
            return AppLanguage.fromCode(code = deviceLocale.language, country = deviceLocale.country)
        }
    }

    /**
     * Propagates the current in-app language to AndroidX per-app locale so that
     * `values-xx/strings.xml` resources match the user's in-app selection.
     */
    private fun applyLocale() {
        val language = languageState.value
        // Code zh with country TW gives zh-TW; an empty country gives just zh.
        val tag = if (language.country.isNotEmpty()) "${language.code}-${language.country}" else language.code
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
    }

    private companion object {
        const val PREFS_NAME = "jalderel_language"
        const val KEY_LANGUAGE = "app_language"
        const val KEY_COUNTRY = "app_language_country"
    }
}
