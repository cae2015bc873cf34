/*
 * Holds a table indexed by FastResourceKind ordinal mapping MUSIC to 1, PERSONA to 2, VIDEO to 3
 * and FILE to 4 for a switch to branch on; other kinds map to 0.
 */
package com.jalderel.ai.ui.widgets.prompt;

import com.jalderel.ai.spec.fast.prompt.FastResourceKind;

public abstract class ResourceKindOrdinalMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$prompt$FastResourceKind;

    static {
        int[] kindOrdinals = new int[FastResourceKind.values().length];
        // If a named constant cannot be resolved at run time, the NoSuchFieldError is caught and
        // its slot stays 0.
        try {
            kindOrdinals[FastResourceKind.MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.PERSONA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.FILE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$spec$fast$prompt$FastResourceKind = kindOrdinals;
    }
}
