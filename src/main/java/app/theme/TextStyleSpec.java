/*
 * A text style made of a size, a line height and a weight, all ints. Letter spacing is fixed at
 * zero and appears only as a constant in equals, hashCode and toString.
 */
package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.CallSequences;

public final class TextStyleSpec {
    public final int sizeSp;
    public final int lineHeightSp;
    public final int weight;

    public TextStyleSpec(int sizeSp, int lineHeightSp, int weight) {
        this.sizeSp = sizeSp;
        this.lineHeightSp = lineHeightSp;
        this.weight = weight;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The Float.compare(0.0f, 0.0f) term is always true, so equality rests only on the three
        // int fields.
        return (obj instanceof TextStyleSpec) && this.sizeSp == ((TextStyleSpec) obj).sizeSp && this.lineHeightSp == ((TextStyleSpec) obj).lineHeightSp && this.weight == ((TextStyleSpec) obj).weight && Float.compare(0.0f, 0.0f) == 0;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Float.hashCode(0.0f) is 0, so the final addition changes nothing. The result is sizeSp *
        // 31 with lineHeightSp and then weight folded in through hashInt.
        return Float.hashCode(0.0f) + CallSequences.hashInt(this.weight, CallSequences.hashInt(this.lineHeightSp, Integer.hashCode(this.sizeSp) * 31, 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // letterSpacingSp is written as the literal 0.0 rather than read from any field.
        return "Style(sizeSp=" + this.sizeSp + ", lineHeightSp=" + this.lineHeightSp
                + ", weight=" + this.weight + ", letterSpacingSp=0.0)";
    }
}
