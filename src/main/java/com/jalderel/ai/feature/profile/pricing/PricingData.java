/*
 * Holds fixed display content for pricing plans as static lists built once when the class loads:
 * feature lines, approximate generation counts, and per-model music quotas with badge styles.
 * Nothing is computed; every number shown is a literal inside a string, so changing a plan means
 * editing these texts. The lists come from CollectionsKt.listOf and are exposed as raw List, so
 * callers cast elements to Feature, String or MusicGen.
 */
package com.jalderel.ai.feature.profile.pricing;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PricingData {

    /**
     * Eight features in a fixed order, with only the first built with true; this list differs from
     * featuresWith720p only in the resolution line.
     */
    public static final List featuresWith1080p = CollectionsKt.listOf(new Feature[]{new Feature("Access to Fast, Advanced Models", true),
            new Feature("Create videos in 16:9, 9:16, 1:1 aspect ratios", false),
            new Feature("Premium model with enhanced realism and superior details", false),
            new Feature("UNLIMITED* concurrent projects", false), new Feature("Up to 6min duration per video", false),
            new Feature("Video resolution up to 1080p", false), new Feature("Watermark removal", false),
            new Feature("Faster Video Processing", false)});

    public static final List featuresWith720p;

    public static final List generationCountsTop;

    public static final List generationCountsHigh;

    public static final List generationCountsMid;

    public static final List generationCountsLow;

    public static final List musicModelsHigh;

    public static final List musicModelsLow;

    public static final List musicModelDisabledMostly;

    public static final List musicModelAllDisabled;

    static {
        // Assigned in the static block, which runs after the featuresWith1080p initializer because
        // Java runs static initializers in source order.
        featuresWith720p = CollectionsKt.listOf(new Feature[]{new Feature("Access to Fast, Advanced Models", true),
                new Feature("Create videos in 16:9, 9:16, 1:1 aspect ratios", false),
                new Feature("Premium model with enhanced realism and superior details", false),
                new Feature("UNLIMITED* concurrent projects", false), new Feature("Up to 6min duration per video", false),
                new Feature("Video resolution up to 720p", false), new Feature("Watermark removal", false),
                new Feature("Faster Video Processing", false)});
        // Each generation-count list holds two strings, an image count then a video count, both
        // prefixed with an approximately sign. Across tiers the video count sits near three
        // quarters of the image count: 1,187 / 1,583 ≈ 0.75 and 237 / 316 ≈ 0.75, while the lowest
        // list has 12 against 23.
        generationCountsTop = CollectionsKt.listOf(new String[]{"\u2248 1,583 Nano Banana Pro Generations", "\u2248 1,187 Veo 3.1 videos"});
        generationCountsHigh = CollectionsKt.listOf(new String[]{"\u2248 316 Nano Banana Pro Generations", "\u2248 237 Veo 3.1 videos"});
        generationCountsMid = CollectionsKt.listOf(new String[]{"\u2248 166 Nano Banana Pro Generations", "\u2248 125 Veo 3.1 videos"});
        generationCountsLow = CollectionsKt.listOf(new String[]{"\u2248 23 Nano Banana Pro Generations", "\u2248 12 Veo 3.1 videos"});
        // All four music lists name the same six models in the same order and differ only in quota
        // label and badge style. The high and low lists share the UNLIMITED* entries and differ in
        // monthly free amounts: 50, 50 and 120 against 10, 10 and 30.
        musicModelsHigh = CollectionsKt.listOf(new MusicGen[]{new MusicGen("Sonauto V3", "UNLIMITED*", ModelBadgeStyle.UNLIMITED),
                new MusicGen("MiniMax Music V2.5", "50 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("MiniMax Music V2.6", "50 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("Suno V5", "120 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("Mureka V8", "UNLIMITED*", ModelBadgeStyle.UNLIMITED),
                new MusicGen("ACE STEP 1.5", "UNLIMITED*", ModelBadgeStyle.UNLIMITED)});
        musicModelsLow = CollectionsKt.listOf(new MusicGen[]{new MusicGen("Sonauto V3", "UNLIMITED*", ModelBadgeStyle.UNLIMITED),
                new MusicGen("MiniMax Music V2.5", "10 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("MiniMax Music V2.6", "10 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("Suno V5", "30 FREE / mo", ModelBadgeStyle.PINK_GRADIENT),
                new MusicGen("Mureka V8", "UNLIMITED*", ModelBadgeStyle.UNLIMITED),
                new MusicGen("ACE STEP 1.5", "UNLIMITED*", ModelBadgeStyle.UNLIMITED)});
        // The first five models get a "--" label and a DISABLED badge, while the last keeps
        // UNLIMITED*.
        musicModelDisabledMostly = CollectionsKt.listOf(new MusicGen[]{new MusicGen("Sonauto V3", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("MiniMax Music V2.5", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("MiniMax Music V2.6", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("Suno V5", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("Mureka V8", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("ACE STEP 1.5", "UNLIMITED*", ModelBadgeStyle.UNLIMITED)});
        // Every model gets a "--" label and a DISABLED badge.
        musicModelAllDisabled = CollectionsKt.listOf(new MusicGen[]{new MusicGen("Sonauto V3", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("MiniMax Music V2.5", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("MiniMax Music V2.6", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("Suno V5", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("Mureka V8", "--", ModelBadgeStyle.DISABLED),
                new MusicGen("ACE STEP 1.5", "--", ModelBadgeStyle.DISABLED)});
    }
}
