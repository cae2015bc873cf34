/*
 * Maps each AppLanguage ordinal to a switch case number: CHINESE_TRADITIONAL gets 1 and every
 * other language gets 0. If that constant is missing at runtime, the error is swallowed and its
 * entry stays 0.
 */
package com.jalderel.ai.feature.create.fast.editor;

import com.jalderel.ai.spec.language.AppLanguage;

public abstract class LanguageSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$language$AppLanguage;

    static {
        int[] iArr = new int[AppLanguage.values().length];
        try {
            iArr[AppLanguage.CHINESE_TRADITIONAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$spec$language$AppLanguage = iArr;
    }
}
