/*
 * Cleans parameters before logging: it keeps only the keys the event allows, maps each one to its
 * string key, and drops any value that normalizes to null.
 */
package com.jalderel.ai.spec.analytics

object AppAnalyticsSanitizer {
    private const val MAX_STRING_LENGTH = 100

    fun sanitize(
        event: AppAnalyticsEvent,
        parameters: Map<AppAnalyticsParameter, Any?>,
    ): Map<String, Any> {
        return parameters
            .filterKeys { it in event.allowedParameters }
            .mapNotNull { (key, value) ->
                sanitizeValue(value)?.let { key.key to it }
            }
            .toMap()
    }

    /**
     * Ints widen to Long and Floats to Double, while NaN, infinite numbers and blank text become
     * null. Text is trimmed and cut to 100 characters, so "  hi " becomes "hi".
     */
    private fun sanitizeValue(value: Any?): Any? {
        return when (value) {
            null -> null
            is String -> value.trim()
                .take(MAX_STRING_LENGTH)
                .takeIf { it.isNotBlank() }
            is Int -> value.toLong()
            is Long -> value
            is Float -> value.takeIf { it.isFinite() }?.toDouble()
            is Double -> value.takeIf { it.isFinite() }
            is Boolean -> value
            else -> value.toString()
                .trim()
                .take(MAX_STRING_LENGTH)
                .takeIf { it.isNotBlank() }
        }
    }
}
