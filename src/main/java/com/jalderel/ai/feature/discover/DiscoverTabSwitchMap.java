/*
 * Builds a static int table with one slot per DiscoverTab constant, holding the values 1 to 4 in
 * slots 1 to 4.
 */
package com.jalderel.ai.feature.discover;

public abstract class DiscoverTabSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$feature$discover$DiscoverTab;

    static {
        // Slot 0, and any slot whose assignment is skipped, keeps the default 0.
        int[] mapping = new int[DiscoverTab.values().length];
        // Each step catches NoSuchFieldError, so a missing enum constant leaves its slot at 0
        // instead of failing class initialisation.
        try {
            DiscoverTab tab = DiscoverTab.CHARTS;
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DiscoverTab tab = DiscoverTab.CHARTS;
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DiscoverTab tab = DiscoverTab.CHARTS;
            mapping[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            DiscoverTab tab = DiscoverTab.CHARTS;
            mapping[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$feature$discover$DiscoverTab = mapping;
    }
}
