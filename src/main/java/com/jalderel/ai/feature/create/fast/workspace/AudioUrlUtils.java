/*
 * Static helpers for text that may hold audio links. One regex finds http or https URLs and stops
 * at whitespace, angle brackets, quotes, a closing parenthesis or a closing bracket. isAudioUrl
 * decides whether a string points at audio.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class AudioUrlUtils {
    public static final Regex audioExtensionRegex;
    public static final Regex audioUrlRegex;

    static {
        RegexOption ignoreCase = RegexOption.IGNORE_CASE;
        audioUrlRegex = new Regex("https?://[^\\s<>\\\"')\\]]+");
        audioExtensionRegex = new Regex("\\.(mp3|wav|m4a|aac|flac|ogg|oga|opus)(?:$|[?#])", ignoreCase);
    }

    /**
     * The data:audio/ and blob: prefixes match case-sensitively, while the extension check ignores
     * case and needs the extension at the end or before a query or fragment; e.g. x/song.MP3?t=1
     * matches but x/song.mp3.txt does not.
     */
    public static final boolean isAudioUrl(String str) {
        return StringsKt.startsWith(str, "data:audio/", false) || StringsKt.startsWith(str, "blob:", false) || audioExtensionRegex.containsMatchIn(str);
    }

    /**
     * Returns null for null, empty or all-whitespace input, and the trimmed string otherwise; e.g.
     * "  a " gives "a" and "   " gives null.
     */
    public static final String trimToNull(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = StringsKt.trim((CharSequence) str).toString();
        if (trimmed != null) {
            str = trimmed;
        } else {
            str = null;
        }
        if (str == null || str.length() <= 0) {
            return null;
        }
        return str;
    }
}
