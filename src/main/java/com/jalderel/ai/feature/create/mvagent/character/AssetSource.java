package com.jalderel.ai.feature.create.mvagent.character;

/**
 * Source of assets to load.
 */
public abstract class AssetSource {

    /**
     * Cache key of this source.
     */
    public abstract String getKey();
}
