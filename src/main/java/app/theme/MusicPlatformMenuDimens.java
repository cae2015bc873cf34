/*
 * A stateless value-style class for a menu's dimensions, whose numbers live only in hashCode and
 * toString. All instances are equal and share one constant hash.
 */
package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.CallSequences;

public final class MusicPlatformMenuDimens {
    public MusicPlatformMenuDimens() {
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof MusicPlatformMenuDimens;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // widthDp seeds the hash as 160 * 31 = 4960. The innermost hashInt folds in 268 for
        // heightDp, and the later values follow outward in toString order. anchorGapDp (6) is
        // added last, outside the nest.
        return Integer.hashCode(6) + CallSequences.hashInt(12, CallSequences.hashInt(8, CallSequences.hashInt(16, CallSequences.hashInt(12, CallSequences.hashInt(18, CallSequences.hashInt(8, CallSequences.hashInt(34, CallSequences.hashInt(8, CallSequences.hashInt(12, CallSequences.hashInt(268, Integer.hashCode(160) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "MusicPlatformMenu(widthDp=160, heightDp=268, paddingDp=12, itemGapDp=8, itemHeightDp=34, itemHorizontalPaddingDp=8, iconSizeDp=18, iconLabelGapDp=12, containerRadiusDp=16, selectedItemRadiusDp=8, itemRadiusDp=12, anchorGapDp=6)";
    }
}
