/*
 * Holds shared color constants as ARGB ints, all parsed once in the static initializer through
 * Color.parseColor. Fields are assigned in source order as the class initializes, and each final
 * field receives exactly one value there. Callers only read the resulting ints.
 */
package app.theme;

import android.graphics.Color;

public abstract class MusicPickerColors {
    public static final int accentTeal;
    public static final int accentViolet;
    public static final int borderGray;
    public static final int dimGray;
    public static final int disabledGray;
    public static final int errorCoral;
    public static final int errorRed;
    public static final int mutedBlueGray;
    public static final int mutedGray;
    public static final int overlayWhite;
    public static final int panelDark;
    public static final int successDark;
    public static final int successGreen;
    public static final int surfaceBlack;
    public static final int surfaceDark;
    public static final int surfaceDarker;
    public static final int unsetColor;
    public static final int unsetColorAlt;
    public static final int unsetColorAlt2;
    public static final int unsetColorAlt3;

    static {
        // parseColor accepts "#RRGGBB", which is treated as fully opaque, and "#AARRGGBB". A
        // malformed string would throw IllegalArgumentException here, fail class initialization,
        // and make every later access to these fields throw.
        accentViolet = Color.parseColor("#6C5CE7");
        Color.parseColor("#5A4BD1");
        accentTeal = Color.parseColor("#00CEC9");
        surfaceDark = Color.parseColor("#0D0D0D");
        surfaceDarker = Color.parseColor("#1A1A1A");
        errorCoral = Color.parseColor("#FF6B6B");
        // "#FFFFFF" parses to 0xFFFFFFFF, opaque white, which is -1 as a signed Java int. The four
        // unset* fields all hold this same value, so comparing them never tells them apart.
        unsetColor = Color.parseColor("#FFFFFF");
        unsetColorAlt = Color.parseColor("#FFFFFF");
        unsetColorAlt2 = Color.parseColor("#FFFFFF");
        Color.parseColor("#B0B0B0");
        surfaceBlack = Color.parseColor("#0A0C11");
        Color.parseColor("#1A202A");
        successGreen = Color.parseColor("#3CFF52");
        Color.parseColor("#18221A");
        Color.parseColor("#2F4A34");
        mutedGray = Color.parseColor("#7F8893");
        borderGray = Color.parseColor("#2A3038");
        Color.parseColor("#99FFFFFF");
        Color.parseColor("#0A0F14");
        // The leading B8 is the alpha byte: 0xB8 is 184 of 255, roughly 72% opacity over white.
        overlayWhite = Color.parseColor("#B8FFFFFF");
        unsetColorAlt3 = Color.parseColor("#FFFFFF");
        // errorRed parses the same string as errorCoral, so both fields hold an equal int.
        errorRed = Color.parseColor("#FF6B6B");
        Color.parseColor("#141922");
        Color.parseColor("#242C36");
        dimGray = Color.parseColor("#737C87");
        Color.parseColor("#3CFF52");
        successDark = Color.parseColor("#08100B");
        Color.parseColor("#E60A0F14");
        Color.parseColor("#1AFFFFFF");
        Color.parseColor("#E6E6E6");
        panelDark = Color.parseColor("#12161C");
        disabledGray = Color.parseColor("#666666");
        mutedBlueGray = Color.parseColor("#8A93A1");
        Color.parseColor("#FFC107");
        Color.parseColor("#F44336");
        Color.parseColor("#999999");
        Color.parseColor("#152238");
        Color.parseColor("#2D6D72");
        Color.parseColor("#4259FF");
        Color.parseColor("#7182FF");
        Color.parseColor("#B3BDFF");
        Color.parseColor("#A8FFD0");
        Color.parseColor("#3A4656");
        Color.parseColor("#1B202A");
        Color.parseColor("#1AFFFFFF");
        Color.parseColor("#333941");
    }
}
