package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.a_2;

/**
 * Has no fields: every instance equals every other and all share one hash. The dimension values
 * exist only as literals in hashCode and toString.
 */
public final class MusicPickerDimens {

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof MusicPickerDimens;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The literals are the toString values in the same order, seeded by 16 and ending by
        // adding 8. Changing a dimension means changing it here and in toString.
        return Integer.hashCode(8) + a_2.hashInt(200, a_2.hashInt(74, a_2.hashInt(66, a_2.hashInt(8, a_2.hashInt(32, a_2.hashInt(64, a_2.hashInt(16, a_2.hashInt(116, a_2.hashInt(12,
                a_2.hashInt(16, a_2.hashInt(197, a_2.hashInt(12, a_2.hashInt(18, a_2.hashInt(12, a_2.hashInt(34, a_2.hashInt(12, a_2.hashInt(12, a_2.hashInt(48,
                a_2.hashInt(12, a_2.hashInt(64, a_2.hashInt(8, a_2.hashInt(24, a_2.hashInt(12, a_2.hashInt(8, a_2.hashInt(48, a_2.hashInt(8, a_2.hashInt(12,
                a_2.hashInt(64, a_2.hashInt(8, a_2.hashInt(40, a_2.hashInt(8, a_2.hashInt(32, a_2.hashInt(12, a_2.hashInt(6, a_2.hashInt(4, a_2.hashInt(40,
                a_2.hashInt(9, Integer.hashCode(16) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31),
                31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31),
                31), 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "MusicPicker(contentInsetDp=16, contentEndPaddingDp=9, switcherHeightDp=40, switcherPaddingDp=4, switcherGapDp=6, switcherRadiusDp=12, switcherItemHeightDp=32, switcherItemRadiusDp=8, searchHeightDp=40, searchRadiusDp=8, rowHeightDp=64, rowRadiusDp=12, rowBottomGapDp=8, thumbnailSizeDp=48, thumbnailRadiusDp=8, thumbnailTextGapDp=12, selectedDurationHeightDp=24, selectedDurationRadiusDp=8, uploadRowHeightDp=64, uploadRowRadiusDp=12, uploadIconSizeDp=48, uploadIconRadiusDp=12, uploadContentGapDp=12, urlInputHeightDp=34, urlInputRadiusDp=12, urlInputIconSizeDp=18, urlInputContentGapDp=12, trimShellHeightDp=197, trimShellRadiusDp=16, trimShellPaddingDp=12, trimAudioBarHeightDp=116, trimAudioBarRadiusDp=16, trimWaveformHeightDp=64, trimActionHeightDp=32, trimActionRadiusDp=8, cancelWidthDp=66, confirmWidthDp=74, durationPresetMenuWidthDp=200, durationPresetMenuElevationDp=8)";
    }
}
