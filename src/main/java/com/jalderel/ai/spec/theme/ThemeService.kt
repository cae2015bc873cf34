package com.jalderel.ai.spec.theme

/**
 * Service interface for managing application themes.
 */
interface ThemeService {
    /**
     * Theme is a data class, so equality compares id, name and isDark.
     */
    fun currentTheme(): Theme
    fun availableThemes(): List<Theme>
    fun applyTheme(theme: Theme)
}
