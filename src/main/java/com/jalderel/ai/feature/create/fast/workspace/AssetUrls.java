/*
 * Turns an asset reference into a URL string. Null or blank input gives null, and values with a
 * recognized scheme come back unchanged. Protocol-relative values gain https, and anything else is
 * joined to the base with exactly one slash between them.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class AssetUrls {
  public static final Regex ABSOLUTE_URL_REGEX =
          new Regex("^(https?:|blob:|data:|memory:)", RegexOption.IGNORE_CASE);

  /** Resolves a relative URL against the given base URL; protocol-relative URLs get an https scheme. */
  public static final String resolve(String raw, String baseUrl) {
    String value = raw != null ? StringsKt.trim((CharSequence) raw).toString() : null;
    // Whitespace-only input counts as missing, so callers get null rather than an empty string.
    if (value == null || value.length() <= 0) {
      value = null;
    }

    String source = value;
    if (source == null) {
      return null;
    }

    // The regex is anchored and ignores case, so "HTTPS:" at the start passes but a scheme
    // appearing later in the string does not.
    if (ABSOLUTE_URL_REGEX.containsMatchIn(source)) {
      return source;
    }
    if (StringsKt.startsWith(source, "//", false)) {
      return "https:" + source;
    }

    String base = "";
    if (baseUrl != null) {
      String trimmedBase = StringsKt.trim((CharSequence) baseUrl).toString();
      String trimmedWithoutTrailingSlash =
              trimmedBase != null ? StringsKt.trimEnd(trimmedBase, new char[] {'/'}) : null;
      if (trimmedWithoutTrailingSlash != null) {
        base = trimmedWithoutTrailingSlash;
      }
    }

    // With no usable base, such as null or a base made only of slashes, the relative path is
    // returned unchanged.
    if (base.length() == 0) {
      return source;
    }

    // Example: base "root/" and source "/a/b.png" trim to "root" and "a/b.png", giving
    // "root/a/b.png".
    String trimmedPath = StringsKt.trimStart(source, new char[] {'/'});
    return base + "/" + trimmedPath;
  }
}
