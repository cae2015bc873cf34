/*
 * A stateless value-style class that carries its dimension numbers only inside hashCode and
 * toString. equals treats any two instances as equal, and hashCode folds the same fixed list of
 * numbers every time, so every instance returns one constant hash. That keeps hashCode consistent
 * with equals.
 */
package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.CallSequences;

public final class MusicPickerDimens {

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With no fields to compare, any instance of this class equals any other; null fails the
        // instanceof test and returns false.
        return other instanceof MusicPickerDimens;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Evaluation starts at the innermost call: contentInsetDp seeds the hash as
        // Integer.hashCode(16) * 31 = 496. Each hashInt then folds in the next number in toString
        // order, beginning with 9, 40 and 4. The last value, 8 for durationPresetMenuElevationDp,
        // is added outside the nest. Changing a dimension means editing both this chain and the
        // string below in the same position.
        return Integer.hashCode(8) + CallSequences.hashInt(200, CallSequences.hashInt(74, CallSequences.hashInt(66, CallSequences.hashInt(8, CallSequences.hashInt(32, CallSequences.hashInt(64, CallSequences.hashInt(16, CallSequences.hashInt(116, CallSequences.hashInt(12,
                CallSequences.hashInt(16, CallSequences.hashInt(197, CallSequences.hashInt(12, CallSequences.hashInt(18, CallSequences.hashInt(12, CallSequences.hashInt(34, CallSequences.hashInt(12, CallSequences.hashInt(12, CallSequences.hashInt(48,
                CallSequences.hashInt(12, CallSequences.hashInt(64, CallSequences.hashInt(8, CallSequences.hashInt(24, CallSequences.hashInt(12, CallSequences.hashInt(8, CallSequences.hashInt(48, CallSequences.hashInt(8, CallSequences.hashInt(12,
                CallSequences.hashInt(64, CallSequences.hashInt(8, CallSequences.hashInt(40, CallSequences.hashInt(8, CallSequences.hashInt(32, CallSequences.hashInt(12, CallSequences.hashInt(6, CallSequences.hashInt(4, CallSequences.hashInt(40,
                CallSequences.hashInt(9, Integer.hashCode(16) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31),
                31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31),
                31), 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // This string is the only place the numbers are paired with their names.
        return "MusicPicker(contentInsetDp=16, contentEndPaddingDp=9, switcherHeightDp=40, switcherPaddingDp=4, switcherGapDp=6, switcherRadiusDp=12, switcherItemHeightDp=32, switcherItemRadiusDp=8, searchHeightDp=40, searchRadiusDp=8, rowHeightDp=64, rowRadiusDp=12, rowBottomGapDp=8, thumbnailSizeDp=48, thumbnailRadiusDp=8, thumbnailTextGapDp=12, selectedDurationHeightDp=24, selectedDurationRadiusDp=8, uploadRowHeightDp=64, uploadRowRadiusDp=12, uploadIconSizeDp=48, uploadIconRadiusDp=12, uploadContentGapDp=12, urlInputHeightDp=34, urlInputRadiusDp=12, urlInputIconSizeDp=18, urlInputContentGapDp=12, trimShellHeightDp=197, trimShellRadiusDp=16, trimShellPaddingDp=12, trimAudioBarHeightDp=116, trimAudioBarRadiusDp=16, trimWaveformHeightDp=64, trimActionHeightDp=32, trimActionRadiusDp=8, cancelWidthDp=66, confirmWidthDp=74, durationPresetMenuWidthDp=200, durationPresetMenuElevationDp=8)";
    }
}
