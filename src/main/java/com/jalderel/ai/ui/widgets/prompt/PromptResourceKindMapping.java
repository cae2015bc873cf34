/*
 * Builds at class load a table indexed by PromptResourceType ordinal, giving positions 0, 1 and 2
 * the values 1, 2 and 3 for use as switch case numbers; any further positions stay 0.
 */
package com.jalderel.ai.ui.widgets.prompt;

import com.jalderel.ai.spec.fast.prompt.FastResourceKind;

public abstract class PromptResourceKindMapping {
    public static final int[] $SwitchMap$com$jalderel$ai$ui$widgets$prompt$PromptResourceType;

    static {
        int[] typeOrdinals = new int[PromptResourceType.values().length];
        // A NoSuchFieldError inside any of these tries leaves that slot at 0 while the rest of the
        // table still builds.
        try {
            typeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PromptResourceType resourceType = PromptResourceType.MUSIC;
            typeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PromptResourceType resourceType = PromptResourceType.MUSIC;
            typeOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] kindOrdinals = new int[FastResourceKind.values().length];
        try {
            kindOrdinals[FastResourceKind.MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.FILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[FastResourceKind.PERSONA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The field is assigned once, after all writes, so readers get the finished table.
        $SwitchMap$com$jalderel$ai$ui$widgets$prompt$PromptResourceType = typeOrdinals;
    }
}
