/*
 * An immutable set of six color ints for one styled element, covering its body, border, text and
 * an icon with its own shell. equals and hashCode both use all six fields, so two instances built
 * with the same ints can stand in for each other as map keys.
 */
package app.theme;

import androidx.privacysandbox.ads.adservices.java.internal.CallSequences;

public final class PaletteSpec {
    public final int fill;
    public final int stroke;
    public final int text;
    public final int iconShellFill;
    public final int iconShellStroke;
    public final int icon;

    public PaletteSpec(int fill, int stroke, int text, int iconShellFill, int iconShellStroke, int icon) {
        this.fill = fill;
        this.stroke = stroke;
        this.text = text;
        this.iconShellFill = iconShellFill;
        this.iconShellStroke = iconShellStroke;
        this.icon = icon;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Every field must match; a null or any other class returns false through the instanceof
        // test before any cast runs.
        return (obj instanceof PaletteSpec) && this.fill == ((PaletteSpec) obj).fill && this.stroke == ((PaletteSpec) obj).stroke && this.text == ((PaletteSpec) obj).text && this.iconShellFill == ((PaletteSpec) obj).iconShellFill && this.iconShellStroke == ((PaletteSpec) obj).iconShellStroke && this.icon == ((PaletteSpec) obj).icon;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // fill seeds the hash as fill * 31, because Integer.hashCode returns the value itself.
        // stroke, text, iconShellFill and iconShellStroke are then folded through hashInt in that
        // order, and icon is added last. Equal instances therefore always get equal hashes.
        return Integer.hashCode(this.icon) + CallSequences.hashInt(this.iconShellStroke, CallSequences.hashInt(this.iconShellFill, CallSequences.hashInt(this.text, CallSequences.hashInt(this.stroke, Integer.hashCode(this.fill) * 31, 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Colors print as signed decimal ints, not hex; opaque white, for example, shows as -1.
        StringBuilder t = new StringBuilder("Palette(fill=").append(this.fill).append(", stroke=").append(this.stroke).append(", text=");
        t.append(this.text);
        t.append(", iconShellFill=");
        t.append(this.iconShellFill);
        t.append(", iconShellStroke=");
        t.append(this.iconShellStroke);
        t.append(", icon=");
        t.append(this.icon);
        t.append(")");
        return t.toString();
    }
}
