/*
 * An immutable shadow description made of a vertical offset, blur radius, spread and an inner
 * color. equals and hashCode cover all four values.
 */
package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.CallSequences;

public final class ShadowStyle {
    public final float offsetYDp;
    public final float blurRadiusDp;
    public final float spreadDp;
    public final int innerColor;

    public ShadowStyle(float offsetYDp, float blurRadiusDp, float spreadDp, int innerColor) {
        this.offsetYDp = offsetYDp;
        this.blurRadiusDp = blurRadiusDp;
        this.spreadDp = spreadDp;
        this.innerColor = innerColor;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShadowStyle)) {
            return false;
        }
        ShadowStyle shadowStyle = (ShadowStyle) obj;
        // Float.compare is used instead of ==, so two NaN values count as equal, while 0.0f and
        // -0.0f count as different. This matches Float.hashCode, which keeps equal objects on
        // equal hashes.
        return Float.compare(this.offsetYDp, shadowStyle.offsetYDp) == 0 && Float.compare(this.blurRadiusDp, shadowStyle.blurRadiusDp) == 0 && Float.compare(this.spreadDp, shadowStyle.spreadDp) == 0 && this.innerColor == shadowStyle.innerColor;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // offsetYDp seeds the hash as Float.hashCode(offsetYDp) * 31. blurRadiusDp and spreadDp
        // are folded in through hashFloat, and innerColor is added last.
        return Integer.hashCode(this.innerColor) + CallSequences.hashFloat(CallSequences.hashFloat(Float.hashCode(this.offsetYDp) * 31, this.blurRadiusDp, 31), this.spreadDp, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Floats use Java's default formatting, so an offset of 4f prints as 4.0.
        return "Shadow(offsetYDp=" + this.offsetYDp + ", blurRadiusDp=" + this.blurRadiusDp + ", spreadDp=" + this.spreadDp + ", innerColor=" + this.innerColor + ")";
    }
}
