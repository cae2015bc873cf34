/*
 * Turns a CSS-style color string into a packed ARGB int, or returns the caller's default.
 * parseColor first tries the whole trimmed string as hex, then as rgb()/rgba(), then as
 * hsl()/hsla(). As a last step it scans for the first hex token anywhere in the text. Each parser
 * returns null instead of throwing, so the chain can move on to the next one. The channel and
 * alpha helpers clamp values into 0..255, and packArgb masks every component to one byte before
 * shifting it into place.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlin.math.abs
import kotlin.math.roundToInt

object CssColorParser {
    fun parseColor(defaultColor: Int, value: String): Int {
        val cleaned = value.trim()
        parseHex(cleaned)?.let { return it }
        parseRgb(cleaned)?.let { return it }
        parseHsl(cleaned)?.let { return it }
        // Last resort for text with a color inside it: for "color: #0af;" the regex finds "#0af",
        // and parseHex expands that to 0xFF00AAFF.
        HEX_REGEX.find(cleaned)?.value?.let { parseHex(it) }?.let { return it }
        return defaultColor
    }

    // Accepts #RGB, #RGBA, #RRGGBB and #RRGGBBAA; alpha is the trailing byte.
    fun parseHex(value: String): Int? {
        if (!value.startsWith("#")) return null
        val digits = value.substring(1)
        val hex = when (digits.length) {
            3 -> digits.expandHex() + "FF"
            4 -> digits.expandHex()
            6 -> digits + "FF"
            8 -> digits
            else -> return null
        }
        // runCatching turns digits that are not hex, such as "#GGG", into null through the
        // NumberFormatException that toInt throws.
        return runCatching {
            val r = hex.substring(0, 2).toInt(16)
            val g = hex.substring(2, 4).toInt(16)
            val b = hex.substring(4, 6).toInt(16)
            val a = hex.substring(6, 8).toInt(16)
            packArgb(a, r, g, b)
        }.getOrNull()
    }

    private fun parseRgb(value: String): Int? {
        val match = RGB_REGEX.find(value) ?: return null
        // Group 2 is the text between the parentheses, split on commas only, so a space-separated
        // "rgb(1 2 3)" gives one part and returns null.
        val parts = match.groupValues[2].split(',').map { it.trim() }
        if (parts.size !in 3..4) return null
        val r = parseChannel(parts[0]) ?: return null
        val g = parseChannel(parts[1]) ?: return null
        val b = parseChannel(parts[2]) ?: return null
        val a = if (parts.size == 4) parseAlpha(parts[3]) ?: return null else 255
        return packArgb(a, r, g, b)
    }

    private fun parseHsl(value: String): Int? {
        val match = HSL_REGEX.find(value) ?: return null
        val parts = match.groupValues[2].split(',').map { it.trim() }
        if (parts.size !in 3..4) return null
        // Wraps the hue into 0..360: -30 becomes ((-30 % 360) + 360) % 360 = 330.
        val h = parts[0].toFloatOrNull()?.let { ((it % 360f) + 360f) % 360f } ?: return null
        val s = parts[1].removeSuffix("%").toFloatOrNull()?.coerceIn(0f, 100f)?.div(100f) ?: return null
        val l = parts[2].removeSuffix("%").toFloatOrNull()?.coerceIn(0f, 100f)?.div(100f) ?: return null
        val a = if (parts.size == 4) parseAlpha(parts[3]) ?: return null else 255
        // Converts HSL to RGB through chroma c, the second component x and the lightness offset m.
        // For hsl(120, 100%, 50%), c = 1, x = 0 and m = 0, and the h < 180 branch gives (0, 1, 0),
        // which is 0xFF00FF00.
        val c = (1f - abs(2f * l - 1f)) * s
        val x = c * (1f - abs(((h / 60f) % 2f) - 1f))
        val m = l - c / 2f
        val (r1, g1, b1) = when {
            h < 60f -> Triple(c, x, 0f)
            h < 120f -> Triple(x, c, 0f)
            h < 180f -> Triple(0f, c, x)
            h < 240f -> Triple(0f, x, c)
            h < 300f -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        return packArgb(
            a = a,
            r = (((r1 + m) * 255f).roundToInt()).coerceIn(0, 255),
            g = (((g1 + m) * 255f).roundToInt()).coerceIn(0, 255),
            b = (((b1 + m) * 255f).roundToInt()).coerceIn(0, 255),
        )
    }

    fun parseChannel(value: String): Int? =
        if (value.endsWith("%")) {
            // Percent channels scale 0..100 onto 0..255, so 100% maps to 255.
            value.dropLast(1).toFloatOrNull()?.coerceIn(0f, 100f)?.times(2.55f)?.roundToInt()
        } else {
            // Plain numbers are rounded and then clamped, so 300 becomes 255 and -5 becomes 0.
            value.toFloatOrNull()?.roundToInt()?.coerceIn(0, 255)
        }

    fun parseAlpha(value: String): Int? =
        if (value.endsWith("%")) {
            value.dropLast(1).toFloatOrNull()?.coerceIn(0f, 100f)?.times(2.55f)?.roundToInt()
        } else {
            // Unitless alpha is a 0..1 fraction: 0.5 gives 127.5, which rounds to 128.
            value.toFloatOrNull()?.coerceIn(0f, 1f)?.times(255f)?.roundToInt()
        }

    /**
     * Alpha goes in the top byte: packArgb(255, 0, 170, 255) = 0xFF00AAFF. The masks stop
     * out-of-range values from spilling into the next byte.
     */
    fun packArgb(a: Int, r: Int, g: Int, b: Int): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    private fun String.expandHex(): String = buildString {
        forEach { append(it).append(it) }
    }

    val RGB_REGEX = Regex("""(?i)^(rgba?|RGBA?)\((.*)\)$""")
    val HSL_REGEX = Regex("""(?i)^(hsla?)\((.*)\)$""")
    /**
     * Longer forms come first and each ends in a negative lookahead, so a five-digit run like
     * "#12345" matches none of them rather than being read as #1234.
     */
    val HEX_REGEX = Regex("""(?i)#[0-9a-f]{8}(?![0-9a-f])|#[0-9a-f]{6}(?![0-9a-f])|#[0-9a-f]{4}(?![0-9a-f])|#[0-9a-f]{3}(?![0-9a-f])""")
}
