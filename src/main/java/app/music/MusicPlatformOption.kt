package app.music

import androidx.annotation.DrawableRes

/**
 * Represents a selectable music platform.
 *
 * @param code stable key of the platform
 * @param label display text
 * @param iconRaw raw icon value, possibly a quoted URL
 * @param fallbackIconRes drawable resource of the platform
 * @param enabled whether this option is enabled
 */
data class MusicPlatformOption(
    val code: String,
    val label: String,
    val iconRaw: String? = null,
    @param:DrawableRes val fallbackIconRes: Int,
    val enabled: Boolean = true,
) {
    companion object {
        fun withLabel(option: MusicPlatformOption, label: String): MusicPlatformOption =
            option.copy(label = label)
    }

    /**
     * Returns [iconRaw] as an http/https URL with a non-blank host, or null.
     */
    fun iconUrl(): String? {
        val input = iconRaw?.trim() ?: return null
        if (input.isEmpty()) return null
        // The length check keeps a lone quote from being stripped. JSON-style escapes inside the
        // quotes are undone.
        val normalized = if (input.length >= 2 && input.first() == '"' && input.last() == '"') {
            input.substring(1, input.lastIndex).replace("\\/", "/").replace("\\\"", "\"")
        } else {
            input
        }
        // The scheme match ignores case, but the original casing is what gets returned.
        val lower = normalized.lowercase()
        val isHttp = lower.startsWith("https://") || lower.startsWith("http://")
        if (isHttp && normalized.substringAfter("://", "").substringBefore('/').isBlank())
            return null
        return if (isHttp) normalized else null
    }

    /**
     * Code used for queries; ALL is represented as an empty string.
     */
    fun queryCode(): String = if (code == "ALL") "" else code
}
