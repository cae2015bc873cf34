/*
 * Holds three integer resource ids for one tile as a value object: an image and two slot
 * positions. equals compares all three fields, and hashCode combines the same three fields. Two
 * specs built from equal ids therefore match as map keys and in sets. toString prints each field
 * by name.
 */
package com.jalderel.ai.feature.create.fast.creative;

public final class TileSpec {
    public final int imageRes;
    public final int slotXRes;
    public final int slotYRes;

    public TileSpec(int i, int i2, int i3) {
        this.imageRes = i;
        this.slotXRes = i2;
        this.slotYRes = i3;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TileSpec)) {
            return false;
        }
        TileSpec tileSpec = (TileSpec) other;
        return this.imageRes == tileSpec.imageRes && this.slotXRes == tileSpec.slotXRes && this.slotYRes == tileSpec.slotYRes;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.slotYRes) + androidx.privacysandbox.ads.adservices.java.internal.CallSequences.hashInt(this.slotXRes, Integer.hashCode(this.imageRes) * 31, 31);
    }

    @Override
    public final String toString() {
        return "TileSpec(imageRes=" + this.imageRes + ", slotXRes=" + this.slotXRes + ", slotYRes=" + this.slotYRes + ")";
    }
}
