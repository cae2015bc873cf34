/*
 * Maps FastResourceSourceSlot ordinals to case numbers 1 through 5, in the order MUSIC,
 * CHARACTER_1, REFERENCE_1, CHARACTER_2, REFERENCE_2, for switch statements over the slot.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot;

public abstract class FastResourceSourceSlotSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$prompt$FastResourceSourceSlot;

    static {
        // One entry per enum constant, so any ordinal is in range. A slot absent at runtime raises
        // NoSuchFieldError, which is caught; that entry keeps 0 and matches no case.
        int[] slotMap = new int[FastResourceSourceSlot.values().length];
        try {
            slotMap[FastResourceSourceSlot.MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            slotMap[FastResourceSourceSlot.CHARACTER_1.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            slotMap[FastResourceSourceSlot.REFERENCE_1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            slotMap[FastResourceSourceSlot.CHARACTER_2.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            slotMap[FastResourceSourceSlot.REFERENCE_2.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$spec$fast$prompt$FastResourceSourceSlot = slotMap;
    }
}
