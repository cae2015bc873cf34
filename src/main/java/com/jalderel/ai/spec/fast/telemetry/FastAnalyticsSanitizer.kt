/*
 * Filters an event's parameters to those it allows and normalizes each value by type before
 * logging.
 */
package com.jalderel.ai.spec.fast.telemetry

internal object FastAnalyticsSanitizer {
    private const val MAX_STRING_LENGTH = 100

    fun sanitize(
        event: FastAnalyticsEvent,
        parameters: Map<FastAnalyticsParameter, Any?>,
    ): Map<String, Any> {
        // A value that sanitizes to null drops its whole entry, so the result may be empty.
        return parameters
            .filterKeys { it in event.allowedParameters }
            .mapNotNull { (parameter, value) -> sanitizeValue(value)?.let { parameter.key to it } }
            .toMap()
    }

    private fun sanitizeValue(value: Any?): Any? {
        // Ints widen to Long and Booleans become strings; NaN, infinities and text left blank
        // after the 100-character cut return null.
        return when (value) {
            null -> null
            is String -> value.take(MAX_STRING_LENGTH).takeIf { it.isNotBlank() }
            is Int -> value.toLong()
            is Long -> value
            is Float -> value.toDouble().takeIf { it.isFinite() }
            is Double -> value.takeIf { it.isFinite() }
            is Boolean -> value.toString()
            else -> value.toString().take(MAX_STRING_LENGTH).takeIf { it.isNotBlank() }
        }
    }
}
