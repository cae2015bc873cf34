/*
 * Three constant int arrays in static fields; being abstract, the class cannot be instantiated
 * directly.
 */
package app.ui.attrs;

public abstract class ThemeAttributes {

    public static final int[] colorAttrs = {2130968638, 2130968639, 2130969605, 2130969838};

    public static final int[] sizeAttrs = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138};

    public static final int[] shapeAttrs = {2130969561};
}
